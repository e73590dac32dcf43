/*
 * Marker type extending d9.f_2 that adds no methods of its own.
 */
package r9;

public interface b_2 extends kotlin.Function {
}
