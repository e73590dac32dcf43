/*
 * Function type taking three Object arguments through invoke and returning an Object.
 */
package r9;

public interface f_2 extends kotlin.Function {
    Object invoke(Object p0, Object p1, Object p2);
}
