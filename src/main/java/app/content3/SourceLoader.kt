/*
 * Fetches playback data for one media id and stream request and reports progress to a flow
 * collector: Loading first, then a single Success or Failure. loadStream returns one playback
 * source. loadTorrents returns a list of source entities. Stream errors go through
 * mapStreamFailure, while source-list errors only get geo-block mapping.
 */
package app.content3

import app.cache.settings.toPlaybackSource
import app.network.errors.ErrorBodyParser.parseErrorBody
import app.state.PageState.Failure
import app.state.PageState.Loading
import app.state.PageState.Success
import app.util2.mapGeoBlocked
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import playback.Tag as StreamRequest
import retrofit2.HttpException
import settings.toSourceEntity

class SourceLoader(
    private val repository: DetailFetcher,
    private val mediaId: String,
    private val params: StreamRequest
) {
    suspend fun loadStream(emit: FlowCollector<Any>) {
        emit.emit(Loading)
        val result = try {
            val response = repository.api.getStream(mediaId, params)
            Success(response.toPlaybackSource())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Failure(mapStreamFailure(e))
        }

        emit.emit(result)
    }

    suspend fun loadTorrents(emit: FlowCollector<Any>) {
        emit.emit(Loading)
        val result = try {
            val response = repository.api.getStreamSources(mediaId, params)
            Success(response.items.map { it.toSourceEntity() })
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Failure(e.mapGeoBlocked())
        }

        emit.emit(result)
    }

    private fun mapStreamFailure(error: Exception): Throwable {
        // Errors that are not API responses pass through unchanged.
        if (error !is HttpException) return error
        return when (error.code()) {
            // A 401 with body code AUTH_REQUIRED becomes AuthRequiredError wrapping the original.
            // Any other 401 is returned as is and skips geo-block mapping.
            401 -> if (streamErrorCode(error) == "AUTH_REQUIRED") {
                AuthRequiredError("stream requires user authentication", error)
            } else {
                error
            }

            404 -> if (streamErrorCode(error) == "STREAM_NOT_AVAILABLE") {
                StreamUnavailable(error)
            } else {
                error
            }

            else -> error.mapGeoBlocked()
        }
    }

    private fun streamErrorCode(error: HttpException): String? {
        val body = parseErrorBody(error) ?: return null
        // A nested detail code takes precedence over the top-level code. The result is null when
        // the body cannot be parsed.
        return body.detail?.code ?: body.code
    }
}
