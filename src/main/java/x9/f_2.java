/*
 * Joins h_2 with the one-argument Function1 type and adds no members.
 */
package x9;

import kotlin.jvm.functions.Function1;

public interface f_2 extends h_2, Function1 {
}
