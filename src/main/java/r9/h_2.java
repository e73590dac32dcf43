/*
 * Marker type extending d9.f_2 that declares no methods of its own.
 */
package r9;

public interface h_2 extends kotlin.Function {
}
