/*
 * Two-argument callback that redraws a dynamic range badge for the stored state and modifier,
 * using the composer it receives. Mode 0 draws SecondaryRangeBadge and any other mode draws
 * DynamicRangeBadge. Both pass d_2.Z(1) as flags and return b0_2.a.
 */
package app.ui3;

import app.anime.DynamicRange;

import app.content.ContentMappingKt;

import kotlin.Unit;

import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

import androidx.compose.ui.Modifier;

public final class PairInvokeLambda implements Function2 {
    public final DynamicRange state;
    public final Modifier modifier;
    public final int mode;

    public PairInvokeLambda(DynamicRange dynamicRange, Modifier modifier, int changed, int mode) {
        this.mode = mode;
        this.state = dynamicRange;
        this.modifier = modifier;
    }

    @Override
    public final Object invoke(Object composer, Object changedFlags) {
        DynamicRange dynamicRange = this.state;
        Modifier modifier = this.modifier;
        switch (this.mode) {
            case 0:
                ((Integer) changedFlags).getClass();
                ContentMappingKt.SecondaryRangeBadge(dynamicRange, modifier, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(1));
                break;
            default:
                ((Integer) changedFlags).getClass();
                ContentMappingKt.DynamicRangeBadge(dynamicRange, modifier, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(1));
                break;
        }
        return Unit.INSTANCE;
    }
}
