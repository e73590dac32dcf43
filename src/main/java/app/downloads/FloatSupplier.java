/*
 * Returns the same float, boxed to Float, on every invoke.
 */
package app.downloads;

public final class FloatSupplier implements r9.a_2 {
    public final float value;

    public FloatSupplier(float f) {
        value = f;
    }

    @Override
    public final Object invoke() {
        return value;
    }
}
