/*
 * A coroutine body launched by several owners, picked by kind, in the form they launch it
 * (scope.launch(block = SessionCoroutine(owner, argument, null, kind))). Kind 18 is
 * SearchViewModel.search: page 1 of the results for the query, through the search holder, shown as
 * the search screen's state: loading, the found titles with their page, nothing found for the
 * query, or the error's message ("Ошибка поиска" when it has none).
 */
package app.tvdetails

import app.anime.Pagination
import app.content3.search
import app.filegrid.SearchEmpty
import app.filegrid.SearchError
import app.filegrid.SearchLoading
import app.filegrid.SearchSuccess
import app.filegrid.SearchViewModel
import app.state.PageState
import kotlinx.coroutines.CoroutineScope

class SessionCoroutine(
    private val owner: Any?,
    private val argument: Any?,
    private val completion: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            18 -> {
                val vm = owner as SearchViewModel
                val query = argument as String
                vm.searchRepository.search(query, 1).collect { result ->
                    vm.resultsState.value = when (result) {
                        PageState.Loading -> SearchLoading
                        is PageState.Success -> {
                            val (items, pagination) = result.value as Pair<*, *>
                            if ((items as List<*>).isEmpty()) SearchEmpty(query) else SearchSuccess(items, pagination as Pagination, query)
                        }
                        is PageState.Failure -> SearchError(result.error.message ?: "Ошибка поиска")
                    }
                }
            }
            else -> throw IllegalArgumentException("SessionCoroutine kind $kind")
        }
    }
}
