/*
 * One page of search results for typed text, through the search holder's ContentApi.search (all
 * types, 24 a page), as PageState steps the way ContentPageLoader emits a catalogue page: Loading,
 * then Success with the titles mapped to content items paired with their Pagination, or Failure.
 * SearchViewModel collects page 1 for a new query and the next pages as the grid scrolls.
 */
package app.content3

import app.anime.Pagination
import app.content.toContentItem
import app.state.PageState
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun ApiHolder.search(query: String, page: Int): Flow<PageState> = flow {
    emit(PageState.Loading)
    val result = try {
        val response = api.search(query, null, page, 24)
        val pagination = response.pagination
        PageState.Success(Pair(response.items.map { it.toContentItem() }, Pagination(pagination.page, pagination.totalPages, pagination.total)))
    } catch (ce: CancellationException) {
        throw ce
    } catch (e: Exception) {
        PageState.Failure(e)
    }
    emit(result)
}
