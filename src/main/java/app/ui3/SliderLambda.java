/*
 * Callback that redraws a value row by passing its stored value, range, modifier, step count,
 * enabled flag and change bits to drawValueRow with the invoking composer.
 */
package app.ui3;

import app.cache.settings.CommonUtilsKt;

import kotlin.Unit;

import app.background.task.d_2;
import app.background.task.p_2;

import kotlin.jvm.functions.Function2;

import v0.o_2;

public final class SliderLambda implements Function2 {
    public final double value;
    public final CeilingLift valueRange;
    public final o_2 modifier;
    public final long steps;
    public final boolean enabled;
    public final int changed;
    public final int changedNext;

    public SliderLambda(double value, CeilingLift valueRange, o_2 modifier, long steps, boolean enabled, int changed, int changedNext) {
        this.value = value;
        this.valueRange = valueRange;
        this.modifier = modifier;
        this.steps = steps;
        this.enabled = enabled;
        this.changed = changed;
        this.changedNext = changedNext;
    }

    @Override
    public final Object invoke(Object composer, Object changedFlags) {
        double value = this.value;
        CeilingLift range = this.valueRange;
        o_2 modifier = this.modifier;
        long steps = this.steps;
        boolean enabled = this.enabled;
        int changed = this.changed;
        int changedNext = this.changedNext;
        ((Integer) changedFlags).getClass();
        // Only changed gets bit 0 set before going through d_2.Z, so 4 becomes 5; changedNext is
        // passed exactly as stored.
        CommonUtilsKt.drawValueRow(value, range, modifier, steps, enabled, (p_2) composer, d_2.Z(changed | 1), changedNext);
        return Unit.INSTANCE;
    }
}
