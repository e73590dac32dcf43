/*
 * Function type with no parameters, called through invoke, returning an Object.
 */
package r9;

public interface a_2 extends kotlin.Function {
    Object invoke();
}
