/*
 * Holds the arguments for one option chip and, when invoked as a two-argument function, passes
 * them to ContentUtils.OptionChip. The first argument is cast to j0.p_2 and passed through as the
 * composer, and the call returns Unit.
 */
package app.player;

import app.content.QualityOption;
import app.ui.ContentUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ApplyAudioTrackFunction implements Function2 {
    public final QualityOption option;
    public final boolean selected;
    public final boolean enabled;
    public final Function0<Unit> onClick;
    public final androidx.compose.ui.Modifier modifier;

    public ApplyAudioTrackFunction(QualityOption option, boolean selected, boolean enabled, Function0<Unit> onClick, androidx.compose.ui.Modifier modifier, int changed) {
        this.option = option;
        this.selected = selected;
        this.enabled = enabled;
        this.onClick = onClick;
        this.modifier = modifier;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        ((Integer) obj2).getClass();
        // The incoming integer is only cast, so a non-Integer throws ClassCastException. The last
        // argument comes from Z applied to the constant 1, not from that integer.
        int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);
        ContentUtils.OptionChip(option, selected, enabled, onClick, modifier, composer, changed);
        return Unit.INSTANCE;
    }
}
