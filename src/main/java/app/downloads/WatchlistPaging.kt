/*
 * The coroutine bodies StateViewModel (the My list tab's view model, a Java class) launches: the
 * first page through WatchlistLoader, the next page appended to the list, and a reload once the
 * watchlist's ids have changed (a title added or removed on its details screen).
 */
package app.downloads

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update

fun loadFirstPage(viewModel: StateViewModel, refresh: Boolean): suspend CoroutineScope.() -> Unit = {
    WatchlistLoader(refresh, viewModel).run()
}

fun loadNextPage(viewModel: StateViewModel): suspend CoroutineScope.() -> Unit = {
    val ui = viewModel.state
    val filterType = ui.value.contentType
    val next = ui.value.page + 1
    ui.update { it.copy(isLoadingMore = true) }
    val response = viewModel.repository.fetchPage(next, contentType = filterType)
    ui.update {
        if (it.contentType != filterType) return@update it.copy(isLoadingMore = false)
        if (response == null) it.copy(isLoadingMore = false, error = "Не удалось загрузить список")
        else it.copy(isLoadingMore = false, items = it.items + response.items, page = response.page, hasMore = response.hasMore, error = null)
    }
}

/**
 * The ids change as soon as a title is added or removed, before the server has answered, so the
 * reload waits for the changes to settle (half a second without another) and then asks the server.
 */
fun reloadOnWatchlistChange(viewModel: StateViewModel): suspend CoroutineScope.() -> Unit = {
    viewModel.settings.repository.watchlistIdsFlow.drop(1).collectLatest {
        delay(500)
        viewModel.restartLoad(false)
    }
}
