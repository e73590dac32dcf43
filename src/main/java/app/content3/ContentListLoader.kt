/*
 * Fetches content for one type and query and reports progress to a flow collector: Loading first,
 * then a single Success or Failure. loadList picks a similar-items endpoint by content type, asks
 * for 12 items and converts each to a content item. fetchDetail delegates to the fetcher's detail
 * lookup.
 */
package app.content3

import app.content.toContentItem
import app.state.PageState.Failure
import app.state.PageState.Loading
import app.state.PageState.Success
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.JsonElement
import app.anime.ContentType

class ContentListLoader(
    private val type: ContentType,
    private val repository: DetailFetcher,
    private val query: String
) {
    suspend fun loadList(emit: FlowCollector<Any>) {
        emit.emit(Loading)
        val result = try {
            // This when has no else, so adding a ContentType value breaks compilation until a
            // branch is added here.
            val response = when (type) {
                ContentType.MOVIE -> repository.api.getSimilarMovies(query, 12)
                ContentType.SERIES -> repository.api.getSimilarSeries(query, 12)
                ContentType.CARTOON -> repository.api.getSimilarCartoons(query, 12)
                ContentType.ANIME -> repository.api.getSimilarAnime(query, 12)
            }
            Success(response.items.map { (it as JsonElement).toContentItem() })
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Failure(e)
        }
        emit.emit(result)
    }

    suspend fun fetchDetail(emit: FlowCollector<Any>) {
        emit.emit(Loading)
        val result = try {
            Success(repository.fetchDetail(query, type))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Failure(e)
        }

        emit.emit(result)
    }
}
