/*
 * Function type taking four Object arguments through e and returning an Object.
 */
package r9;

public interface g_2 extends kotlin.Function {
    Object e(Object p0, Object p1, Object p2, Object p3);
}
