/*
 * Suspending contract that takes local coordinates, a rectangle supplier and a continuation.
 */
package w;

import u1.v0_2;

public interface a_2 {
    Object D(v0_2 localCoordinates, kotlin.jvm.functions.Function0 childRect, kotlin.coroutines.jvm.internal.ContinuationImpl completion);
}
