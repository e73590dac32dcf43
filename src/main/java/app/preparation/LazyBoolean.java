/*
 * A supplier returning the current Boolean read from PieceBitmaps.featureGates.
 */
package app.preparation;

import features.PieceBitmaps;
import kotlin.jvm.functions.Function0;

public final class LazyBoolean implements Function0 {
    public final PieceBitmaps remoteFeatureGates;
    public final int sectionLabel;

    public LazyBoolean(PieceBitmaps pieceBitmaps, int sectionLabel) {
        this.sectionLabel = sectionLabel;
        this.remoteFeatureGates = pieceBitmaps;
    }

    @Override
    public final Object invoke() {
        // Every sectionLabel reads the same value: featureGates is cast to fa.e1_2, and getClass()
        // throws NullPointerException if the value is null, so null is never returned.
        switch (this.sectionLabel) {
            case 0:
                Boolean value = (Boolean) ((kotlinx.coroutines.flow.MutableStateFlow) this.remoteFeatureGates.featureGates).getValue();
                value.getClass();
                return value;
            default:
                Boolean value2 = (Boolean) ((kotlinx.coroutines.flow.MutableStateFlow) this.remoteFeatureGates.featureGates).getValue();
                value2.getClass();
                return value2;
        }
    }
}
