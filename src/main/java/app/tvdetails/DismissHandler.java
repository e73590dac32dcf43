/*
 * One-argument callback that, when invoked with a Throwable, logs the captured UiEvent through the
 * view model's analytics logger and returns the shared completion value.
 */
package app.tvdetails;

import app.data.UiEvent;

public final class DismissHandler implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final TvDetailsViewModel viewModel;
    public final UiEvent target;

    public DismissHandler(TvDetailsViewModel viewModel, UiEvent target, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        // Both mode values take the same path: the Throwable is ignored and only the captured
        // target event is logged.
        switch (this.mode) {
            case 0:
                Throwable it = (Throwable) obj;
                this.viewModel.analyticsLogger.log(this.target);
                break;
            default:
                Throwable it2 = (Throwable) obj;
                this.viewModel.analyticsLogger.log(this.target);
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
