/*
 * A no-argument callback that returns the stored Float unchanged. Both branches return the same
 * field, so variant never alters the result.
 */
package app.player;

public final class FloatSupplier implements kotlin.jvm.functions.Function0 {
    public final int variant;
    public final Float value;

    public FloatSupplier(Float value, int variant) {
        this.variant = variant;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            default:
                return this.value;
            case 0:
                return this.value;
        }
    }
}
