/*
 * Picks one of two loading paths by its integer argument. 0 collects a progress flow over the home
 * repository's content into an adapter bound to the view model. Any other value builds a progress
 * flow from the view model's query state and passes it through j and h with a suspend task bound
 * to the view model.
 */
package app.filegrid

import app.content3.ContentFetchSuspend
import app.init.SwitchLambda
import app.settings.ProgressFlow
import app.tasks.FlowCollectorAdapter
import app.tasks.SuspendTask
import app.coroutine.h
import app.coroutine.j
import app.coroutine.o_2

/**
 * Runs one of the view model's two loaders: 0 collects the home repository's content,
 * any other value follows changes of the query state.
 */
suspend fun searchLoadCoroutine(hadUpdate: Int, context: SearchViewModel) {
    // Only exactly 0 takes the repository path. SearchViewModel passes 0 from refresh and 1 once
    // from init.
    if (hadUpdate == 0) {
        ProgressFlow(ContentFetchSuspend(context.homeRepository, null, 4))
            .collect(FlowCollectorAdapter(6, context))
    } else
        j(
            ProgressFlow(
                3,
                o_2(SwitchLambda(8), context.queryState, null)
            )
        )
            .h(
                SuspendTask(28, null, context),
            )
}
