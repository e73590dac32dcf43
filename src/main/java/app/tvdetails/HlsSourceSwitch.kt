/*
 * Performs one step of switching the details screen's playback source, chosen by mode. Mode 0
 * treats source as an optional Episode and collects that episode's stream into a
 * StreamTokenRefresher, or the content's stream when the episode is null. Any other mode treats
 * source as a SourceMenu and swaps in a freshly fetched HLS stream.
 */
package app.tvdetails

import android.util.Log
import app.anime.ContentItem
import app.anime.Episode
import app.episodes.getEpisodeStream
import app.errors.buildErrorMessage
import kotlinx.coroutines.flow.update

internal class HlsSourceSwitch(
    private val mode: Int,
    private val viewModel: TvDetailsViewModel,
    private val content: ContentItem,
    private val quality: String,
    private val startPosition: Long,
    private val title: String,
    private val source: Any?,
) {
    suspend fun run() {
        when (mode) {
            0 -> {
                val episode = source as Episode?
                (
                    if (episode != null) getEpisodeStream(viewModel.episodeClient, content.id, episode.id)
                    else viewModel.repository.loadByContentId(content.id)
                    ).collect(StreamTokenRefresher(viewModel, content, quality, startPosition, title))
            }
            else -> {
                val fresh = viewModel.fetchFreshHls(content.id, quality, startPosition)
                if (fresh == null) {
                    Log.w(
                        "TvDetailsViewModel",
                        "Source switch to HLS refused: no fresh stream",
                    )
                    // Clears the pending marker so the menu no longer shows this source as
                    // preparing; a null menu stays null.
                    viewModel.sourceMenu.update { it?.copy(preparingSourceId = null) }
                    val hls = (source as SourceMenu).hls
                    // The message uses the menu's HLS stream title, falling back through orEmpty
                    // when any link in that chain is null.
                    viewModel.cacheMessage.post(
                        buildErrorMessage(
                            hls?.entry?.stream?.title.orEmpty(),
                            null,
                            title,
                            failedFormatTitle = false,
                        )
                    )
                    return
                }
                val active = viewModel.getActiveSource()
                // With no active source the session attach is skipped, but the HLS swap is still
                // published.
                if (active != null) {
                    viewModel.attachSession(active, "hls", fresh.nodes)
                }
                viewModel.onHlsSwapPublished(fresh)
                return
            }
        }
    }
}
