/*
 * Zero-argument action that writes the stored FilterKind, show, into the MutableState value and
 * returns Unit.
 */
package app.player;

import androidx.compose.runtime.MutableState;
import app.anime.FilterKind;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SetValueAction implements Function0 {
    public final FilterKind show;
    public final MutableState value;
    public final int ids;

    public SetValueAction(final FilterKind show, final MutableState value, final int ids) {
        this.ids = ids;
        this.show = show;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        // The 0 branch and every other ids value do the same write, so ids does not change the
        // outcome.
        switch (this.ids) {
            case 0: {
                this.value.setValue(this.show);
                return Unit.INSTANCE;
            }
            default: {
                this.value.setValue(this.show);
                return Unit.INSTANCE;
            }
        }
    }
}
