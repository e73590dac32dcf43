/*
 * Returns the same float, boxed to Float, on every invoke.
 */
package app.downloads;

public final class FloatSupplier implements kotlin.jvm.functions.Function0 {
    public final float value;

    public FloatSupplier(float f) {
        value = f;
    }

    @Override
    public final Object invoke() {
        return value;
    }
}
