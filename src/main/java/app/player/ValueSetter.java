/*
 * Compose callback that redraws ScreenComposablesKt.ProgressBar with the stored progress float and
 * a fixed flag word.
 */
package app.player;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.content.ScreenComposablesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ValueSetter implements Function2 {
    public final float progress;

    public ValueSetter(final float progress, final int n) {
        this.progress = progress;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final Composer composer = (Composer)o;
        ((Integer)o2).intValue();
        // 0x1 | 0x1 is just 1, so the value given to updateChangedFlags is the same on every call.
        final int changed = RecomposeScopeImplKt.updateChangedFlags(0x1 | 0x1);
        ScreenComposablesKt.ProgressBar(this.progress, composer, changed);
        return Unit.INSTANCE;
    }
}
