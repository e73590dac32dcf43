/*
 * Picks one of two loading paths by its integer argument. 0 collects a progress flow over the home
 * repository's content into an adapter bound to the view model. Any other value builds a progress
 * flow from the view model's query state and passes it through j and h with a suspend task bound
 * to the view model.
 */
package app.filegrid

import app.content3.ContentFetchSuspend
import app.tasks.FlowCollectorAdapter
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow

/**
 * Runs one of the view model's two loaders: 0 collects the home repository's content,
 * any other value follows changes of the query state.
 */
suspend fun searchLoadCoroutine(hadUpdate: Int, context: SearchViewModel) {
    // Only exactly 0 takes the repository path. SearchViewModel passes 0 from refresh and 1 once
    // from init.
    if (hadUpdate == 0) {
        flow(ContentFetchSuspend(context.homeRepository, null, 4))
            .collect(FlowCollectorAdapter(6, context))
    } else
        // The query settles for 500 ms (SwitchLambda kind 8); SuspendTask kind 28 is the body below.
        context.queryState.debounce { 500L }.distinctUntilChanged()
            .collectLatest { query -> if (query.isBlank()) context.refresh() else context.search(query) }
}
