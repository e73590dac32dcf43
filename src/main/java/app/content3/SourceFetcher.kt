/*
 * Emits Loading, then one Success, HttpError or Failure for a stream or source-list request made
 * through the repository's api; cancellation skips the second emission.
 */
package app.content3

import app.cache.settings.toPlaybackSource
import app.state.PageState.Failure
import app.state.PageState.Loading
import app.state.PageState.Success
import app.util2.mapGeoBlocked
import kotlinx.coroutines.flow.FlowCollector
import java.util.concurrent.CancellationException
import playback.Tag as SourceRequest
import retrofit2.HttpException
import settings.toSourceEntity

class SourceFetcher(
    private val repository: SeriesRepository,
    private val title: String,
    private val identifier: String,
    private val request: SourceRequest,
    private val mode: Int // 0 = stream, 1 = torrent sources
) {
    suspend fun invoke(collector: FlowCollector<Any>) {
        collector.emit(Loading)
        val result = try {
            // Any mode other than 0 takes the source-list branch, not only 1.
            if (mode == 0) {
                val response = repository.api.getEpisodeStream(title, identifier, request)
                Success(response.toPlaybackSource())
            } else {
                val sources = repository.api.getSeriesSources(title, identifier, request).items
                Success(sources.map { it.toSourceEntity() })
            }
        } catch (error: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being turned into a
            // Failure.
            throw error
        } catch (error: Exception) {
            // Only a 404 in stream mode becomes HttpError; other codes, and any error in
            // source-list mode, go to Failure.
            if (mode == 0 && error is HttpException && error.code() == 404) {
                HttpError(error)
            } else {
                Failure(error.mapGeoBlocked())
            }
        }
        collector.emit(result)
    }
}
