/*
 * Function type taking two Object arguments through invoke and returning an Object.
 */
package r9;

public interface e_2 extends kotlin.Function {
    Object invoke(Object p0, Object p1);
}
