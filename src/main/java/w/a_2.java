/*
 * Suspending contract that takes local coordinates, a rectangle supplier and a continuation.
 */
package w;

import u1.v0_2;

public interface a_2 {
    Object D(v0_2 localCoordinates, r9.a_2 childRect, j9.c_2 completion);
}
