/*
 * Zero-argument action over one MutableIntState, where kind picks the step. Kinds 0 and 1 read the
 * stored level as a fraction, while kind 2, kind 3 and any other kind write a fixed level.
 */
package app.player;

import androidx.compose.runtime.MutableIntState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VolumeLevelAction implements Function0 {
    public final int kind;
    public final MutableIntState show;

    public VolumeLevelAction(final int kind, final MutableIntState show) {
        this.kind = kind;
        this.show = show;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            default: {
                this.show.setIntValue(2);
                return Unit.INSTANCE;
            }
            case 3: {
                this.show.setIntValue(1);
                return Unit.INSTANCE;
            }
            case 2: {
                this.show.setIntValue(0);
                return Unit.INSTANCE;
            }
            case 1: {
                // Returns a boxed Float equal to the stored int divided by 15: a stored 9 gives
                // 0.6, and a stored 15 gives 1.0.
                return ((float)this.show.getIntValue()) / 15.0f;
            }
            case 0: {
                return ((float)this.show.getIntValue()) / 15.0f;
            }
        }
    }
}
