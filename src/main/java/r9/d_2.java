/*
 * Marker type extending d9.f_2 that declares no further methods.
 */
package r9;

public interface d_2 extends kotlin.Function {
}
