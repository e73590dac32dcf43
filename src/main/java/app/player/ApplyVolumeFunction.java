/*
 * Holds a SourceRow and whether it is selected. When invoked as a two-argument function, it
 * renders them through PlayerUiKt.OptionItem with the first argument as the composer.
 */
package app.player;

import app.audio.SourceRow;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ApplyVolumeFunction implements Function2 {
    public final SourceRow source;
    public final boolean selected;

    public ApplyVolumeFunction(SourceRow source, boolean selected, int changed) {
        this.source = source;
        this.selected = selected;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        int changed = RecomposeScopeImplKt.updateChangedFlags(1);
        PlayerUiKt.OptionItem(source, selected, composer, changed);
        return Unit.INSTANCE;
    }
}
