/*
 * Zero-argument wrapper that forwards invoke to the stored show function and returns Unit,
 * discarding whatever show returns.
 */
package app.player;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DelegatingAction implements Function0 {
    public final int kind;
    public final Function0 show;

    public DelegatingAction(final int kind, final Function0 show) {
        this.kind = kind;
        this.show = show;
    }

    @Override
    public final Object invoke() {
        // kind 0, kind 1 and any other value all take the same path, so kind does not change
        // behaviour.
        switch (this.kind) {
            default: {
                this.show.invoke();
                return Unit.INSTANCE;
            }
            case 1: {
                this.show.invoke();
                return Unit.INSTANCE;
            }
            case 0: {
                this.show.invoke();
                return Unit.INSTANCE;
            }
        }
    }
}
