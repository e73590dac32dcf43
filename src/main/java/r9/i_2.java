/*
 * Six-argument function type called through f, with its last parameter typed Serializable.
 */
package r9;

import java.io.Serializable;

public interface i_2 extends kotlin.Function {
    Object f(Object p0, Object p1, Object p2, Object p3, Object p4, Serializable p5);
}
