/*
 * Function type taking one Object argument through invoke and returning an Object.
 */
package r9;

public interface c_2 extends kotlin.Function {
    Object invoke(Object p0);
}
