/*
 * Holds the watchlist screen state in a flow that starts from an empty WatchlistUiState and is
 * exposed through exposedState. Construction immediately starts a forced load, plus a second
 * coroutine (BranchingSuspendLambda kind 10) in the scope from n0_2.j(this). restartLoad can be
 * called again to reset the state and replace loadJob.
 */
package app.downloads;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.n0_2;

import app.coroutine.FlowUtils;
import app.coroutine.StateView;
import app.torrent.BranchingSuspendLambda;
import app.tv.details.Coroutines;
import app.tv.details.LaunchedTask;
import app.usecase.WatchProgressSource;

import dagger.hilt.android.lifecycle.HiltViewModel;

import app.coroutine.e1_2;

import java.util.Set;

@HiltViewModel
public final class StateViewModel extends ViewModel {
    public final WatchProgressSource repository;
    public final WatchProgressSource settings;
    public final e1_2 stateFlow;
    public final StateView exposedState;
    public Set uiState;
    public LaunchedTask loadJob;
    public LaunchedTask refreshJob;

    public StateViewModel(WatchProgressSource repository, WatchProgressSource settings) {
        this.repository = repository;
        this.settings = settings;

        this.stateFlow = FlowUtils.create(new WatchlistUiState(false, false, kotlin.collections.CollectionsKt.emptyList(), null, 1, false, null));
        this.exposedState = new StateView(stateFlow);

        // This call must come after stateFlow is assigned, since restartLoad reads and rewrites
        // its value.
        restartLoad(true);
        Coroutines.start(n0_2.j(this), null, null, new BranchingSuspendLambda(10, null, this), 3);
    }

    /**
     * Cancels the running jobs and restarts loading.
     *
     * @param force passed on to the loader
     */
    public final void restartLoad(boolean force) {
        if (loadJob != null) {
            loadJob.cancel(null);
        }
        if (refreshJob != null) {
            refreshJob.cancel(null);
        }

        // Repeats reading the current value and building its copy until flow.k(value, copy)
        // returns true, so the copy passed on always derives from the value read in that same
        // pass.
        e1_2 flow;
        Object value;
        do {
            flow = stateFlow;
            value = flow.getValue();
        } while (!flow.k(
                value,
                WatchlistUiState.copy(
                        (WatchlistUiState) value,
                        false,
                        false,
                        null,
                        null,
                        0,
                        false,
                        null,
                        125
                )
        ));
        // The new loader starts only after both earlier jobs were asked to cancel and the state
        // was reset. loadJob then refers to it, and force reaches WatchlistLoader unchanged.
        this.loadJob = Coroutines.start(
                n0_2.j(this),
                null,
                null,
                new WatchlistLoader(force, this, null),
                3
        );
    }
}
