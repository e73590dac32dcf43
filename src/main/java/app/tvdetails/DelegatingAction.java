/*
 * No-argument callback that passes its captured action to ExitGuard.finish and then returns the
 * shared completion value; both mode values behave the same.
 */
package app.tvdetails;

import app.player.ExitGuard;

public final class DelegatingAction implements r9.a_2 {
    public final int mode;
    public final r9.a_2 action;
    public final ExitGuard scheduler;

    public DelegatingAction(ExitGuard exitGuard, r9.a_2 action, int mode) {
        this.mode = mode;
        this.scheduler = exitGuard;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // The action is handed over, not run here; when it runs is up to finish.
                this.scheduler.finish(this.action);
                return d9.b0_2.a;
            default:
                this.scheduler.finish(this.action);
                return d9.b0_2.a;
        }
    }
}
