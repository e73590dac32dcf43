/*
 * A flow collector picked by kind, in the form its owners build it (flow.collect(FlowCollectorAdapter(kind, owner))).
 * Kind 6 shows SearchViewModel's first list, the popular titles before anything is typed, from the
 * PageState steps of a ContentFetchSuspend flow: loading, the titles as SearchIdle, or the error's
 * message.
 */
package app.tasks

import app.filegrid.SearchError
import app.filegrid.SearchIdle
import app.filegrid.SearchLoading
import app.filegrid.SearchViewModel
import app.state.PageState
import kotlinx.coroutines.flow.FlowCollector

class FlowCollectorAdapter(private val kind: Int, private val owner: Any) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        when (kind) {
            6 -> {
                val vm = owner as SearchViewModel
                vm.resultsState.value = when (val step = value as PageState) {
                    PageState.Loading -> SearchLoading
                    is PageState.Success -> SearchIdle(step.value as List<*>)
                    is PageState.Failure -> SearchError(step.error.message ?: "Ошибка поиска")
                }
            }
            else -> throw IllegalArgumentException("FlowCollectorAdapter kind $kind")
        }
    }
}
