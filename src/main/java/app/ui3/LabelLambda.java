/*
 * Callback that redraws a colored label from stored text, color and shadow color, passing the
 * invoking composer to ColoredLabel.
 */
package app.ui3;

import app.content.ContentMappingKt;

import kotlin.Unit;

import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class LabelLambda implements Function2 {
    public final long colorValue;
    public final long shadowColor;

    public final String label;
    public final int changedBits;

    public LabelLambda(int changedBits, long colorValue, long shadowColor, String label) {
        this.label = label;
        this.colorValue = colorValue;
        this.shadowColor = shadowColor;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object composer, Object changedFlags) {
        String text = this.label;
        long color = this.colorValue;
        long shadow = this.shadowColor;
        int changed = this.changedBits;
        ((Integer) changedFlags).getClass();
        // The stored change bits get bit 0 set before d_2.Z; for example, 6 becomes 7.
        ContentMappingKt.ColoredLabel(text, color, shadow, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }
}
