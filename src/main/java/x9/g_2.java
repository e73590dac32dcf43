/*
 * Joins h_2 with the no-argument Function0 type and declares get() returning Object.
 */
package x9;

import kotlin.jvm.functions.Function0;

public interface g_2 extends h_2, Function0 {
    Object get();
}
