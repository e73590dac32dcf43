/*
 * Two-argument callback that redraws a dynamic range badge for the stored state and modifier,
 * using the composer it receives. Mode 0 draws SecondaryRangeBadge and any other mode draws
 * DynamicRangeBadge. Both pass d_2.Z(1) as flags and return b0_2.a.
 */
package app.ui3;

import app.anime.DynamicRange;

import app.content.ContentMappingKt;

import kotlin.Unit;

import app.background.task.d_2;
import app.background.task.p_2;

import kotlin.jvm.functions.Function2;

import v0.o_2;

public final class PairInvokeLambda implements Function2 {
    public final DynamicRange state;
    public final o_2 modifier;
    public final int mode;

    public PairInvokeLambda(DynamicRange dynamicRange, o_2 modifier, int changed, int mode) {
        this.mode = mode;
        this.state = dynamicRange;
        this.modifier = modifier;
    }

    @Override
    public final Object invoke(Object composer, Object changedFlags) {
        DynamicRange dynamicRange = this.state;
        o_2 modifier = this.modifier;
        switch (this.mode) {
            case 0:
                ((Integer) changedFlags).getClass();
                ContentMappingKt.SecondaryRangeBadge(dynamicRange, modifier, (p_2) composer, d_2.Z(1));
                break;
            default:
                ((Integer) changedFlags).getClass();
                ContentMappingKt.DynamicRangeBadge(dynamicRange, modifier, (p_2) composer, d_2.Z(1));
                break;
        }
        return Unit.INSTANCE;
    }
}
