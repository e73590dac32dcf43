/*
 * No-argument callback that passes its captured action to ExitGuard.finish and then returns the
 * shared completion value; both mode values behave the same.
 */
package app.tvdetails;

import app.player.ExitGuard;

public final class DelegatingAction implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final kotlin.jvm.functions.Function0 action;
    public final ExitGuard scheduler;

    public DelegatingAction(ExitGuard exitGuard, kotlin.jvm.functions.Function0 action, int mode) {
        this.mode = mode;
        this.scheduler = exitGuard;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // The action is handed over, not run here; when it runs is up to finish.
                this.scheduler.runExit(this.action);
                return kotlin.Unit.INSTANCE;
            default:
                this.scheduler.runExit(this.action);
                return kotlin.Unit.INSTANCE;
        }
    }
}
