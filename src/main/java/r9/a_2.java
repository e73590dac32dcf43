/*
 * Function type with no parameters, called through invoke, returning an Object.
 */
package r9;

public interface a_2 extends d9.f_2 {
    Object invoke();
}
