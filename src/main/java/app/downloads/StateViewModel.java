/*
 * Holds the watchlist screen state in a flow that starts from an empty WatchlistUiState and is
 * exposed through exposedState. Construction immediately starts a forced load, plus a second
 * coroutine (BranchingSuspendLambda kind 10) in the scope from n0_2.j(this). restartLoad can be
 * called again to reset the state and replace loadJob.
 */
package app.downloads;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlin.coroutines.EmptyCoroutineContext;
import app.usecase.WatchProgressSource;

import dagger.hilt.android.lifecycle.HiltViewModel;
import javax.inject.Inject;

import java.util.Set;

@HiltViewModel
public final class StateViewModel extends ViewModel {
    public final WatchProgressSource repository;
    public final WatchProgressSource settings;
    public final MutableStateFlow<TvWatchlistUiState> stateFlow;
    public final StateFlow<TvWatchlistUiState> exposedState;
    public final StateFlow<TvWatchlistUiState> uiState;
    public Job loadJob;
    public Job refreshJob;

    @Inject
    public StateViewModel(WatchProgressSource repository, WatchProgressSource settings) {
        this.repository = repository;
        this.settings = settings;

        this.stateFlow = StateFlowKt.MutableStateFlow(new TvWatchlistUiState(false, false, kotlin.collections.CollectionsKt.emptyList(), null, 1, false, null));
        this.exposedState = FlowKt.asStateFlow(stateFlow);
        this.uiState = exposedState;

        // This call must come after stateFlow is assigned, since restartLoad reads and rewrites
        // its value.
        restartLoad(true);
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, WatchlistPagingKt.reloadOnWatchlistChange(this));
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
        MutableStateFlow<TvWatchlistUiState> flow;
        TvWatchlistUiState value;
        do {
            flow = stateFlow;
            value = flow.getValue();
        } while (!flow.compareAndSet(
                value,
                value.copy(
                        value.isLoading(),
                        false,
                        value.getItems(),
                        value.getContentType(),
                        value.getPage(),
                        value.getHasMore(),
                        value.getError()
                )
        ));
        // The new loader starts only after both earlier jobs were asked to cancel and the state
        // was reset. loadJob then refers to it, and force reaches WatchlistLoader unchanged.
        this.loadJob = BuildersKt.launch(
                ViewModelKt.getViewModelScope(this),
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                WatchlistPagingKt.loadFirstPage(this, force)
        );
    }

    /** The state the loader writes (WatchlistLoader); the screen collects uiState. */
    public final MutableStateFlow<TvWatchlistUiState> getState() {
        return stateFlow;
    }

    public final WatchProgressSource getRepository() {
        return repository;
    }

    /** A filter button: the list starts again from page 1 with only that content type (null: all). */
    public final void setContentType(String contentType) {
        TvWatchlistUiState value;
        do {
            value = stateFlow.getValue();
        } while (!stateFlow.compareAndSet(value, value.copy(value.isLoading(), false,
                kotlin.collections.CollectionsKt.emptyList(), contentType, 1, false, null)));
        restartLoad(true);
    }

    public final void retry() {
        restartLoad(true);
    }

    /** The next page, appended; refreshJob holds it, and nothing starts while a page is loading. */
    public final void loadMore() {
        TvWatchlistUiState value = stateFlow.getValue();
        if (value.isLoading() || value.isLoadingMore() || !value.getHasMore()) {
            return;
        }
        this.refreshJob = BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, WatchlistPagingKt.loadNextPage(this));
    }
}
