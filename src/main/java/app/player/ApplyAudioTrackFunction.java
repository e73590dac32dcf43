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
    public final v0.o_2 modifier;

    public ApplyAudioTrackFunction(QualityOption option, boolean selected, boolean enabled, Function0<Unit> onClick, v0.o_2 modifier, int changed) {
        this.option = option;
        this.selected = selected;
        this.enabled = enabled;
        this.onClick = onClick;
        this.modifier = modifier;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        j0.p_2 composer = (j0.p_2) obj;
        ((Integer) obj2).getClass();
        // The incoming integer is only cast, so a non-Integer throws ClassCastException. The last
        // argument comes from Z applied to the constant 1, not from that integer.
        int changed = j0.d_2.Z(1);
        ContentUtils.OptionChip(option, selected, enabled, onClick, modifier, composer, changed);
        return Unit.INSTANCE;
    }
}
