/*
 * Folds the PageState steps of one catalogue load into SectionCatalogViewModel's state. Loading
 * is ignored (reload has set the flags). A Success pair of items and Pagination replaces the items
 * (refresh) or is appended to them, keeping the first item of each id, and clears both loading
 * flags; a Failure stores its message ("Unknown error" when it has none). A step is applied only
 * while the state's filters still equal the ones the load started with, so the answer to an
 * outdated request leaves the state alone. (SessionStateUpdater.java is the compiled form.)
 */
package account

import app.anime.ContentItem
import app.anime.Pagination
import app.state.PageState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class CatalogResultCollector(
    private val viewModel: SectionCatalogViewModel,
    private val requestKey: List<Any?>,
    private val replace: Boolean,
) : FlowCollector<PageState> {
    override suspend fun emit(value: PageState) {
        when (value) {
            PageState.Loading -> Unit
            is PageState.Success -> {
                val (items, pagination) = value.value as Pair<*, *>
                viewModel.uiState.update { state ->
                    if (viewModel.filterKey(state) != requestKey) return@update state
                    val page = (items as List<*>).filterIsInstance<ContentItem>()
                    val merged = if (replace) page else (state.items + page).distinctBy { (it as ContentItem).id }
                    state.copy(isLoading = false, isLoadingMore = false, items = merged, pagination = pagination as Pagination)
                }
            }
            is PageState.Failure -> viewModel.uiState.update { state ->
                if (viewModel.filterKey(state) != requestKey) return@update state
                state.copy(isLoading = false, isLoadingMore = false, error = value.error.message ?: "Unknown error")
            }
        }
    }
}
