/*
 * Saves watch progress for the current item and, near the end of playback, triggers autoplay. run
 * waits for the source job and writes history and per-episode progress. It always completes the
 * prefetcher, even if those writes fail. When the autoplay flag is set it only starts a background
 * sync. Otherwise it may play the next episode, start a season search, report a stop, or offer a
 * similar movie.
 */
package app.tvdetails

import android.util.Log
import androidx.lifecycle.viewModelScope
import app.anime.ContentItem
import app.anime.Episode
import app.anime.Movie
import app.anime.Series
import app.content.findNextEpisode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.tordelor.torrent.libtorrent.AppSupport

/**
 * Saves watch progress and, once playback is close to its end, autoplays
 * the next episode of a series or a similar title for a movie.
 */
class AutoplayCheck(
    private val source: Job?,
    private val viewModel: TvDetailsViewModel,
    private val item: ContentItem,
    private val position: Long,
    private val offset: Long,
    private val season: Int?,
    private val episode: Episode?,
    private val sourceLabel: String,
    private val prefetcher: CompletableDeferred<Unit>,
    private val autoplay: Boolean,
    private val preferences: LoadedContentState,
) {
    suspend fun run() {
        try {
            // Waiting for the source job first keeps this write from running before that job
            // finishes.
            source?.join()
            viewModel.watchHistory.dao.upsert(
                item.id,
                item.type,
                item.title,
                item.poster,
                item.backdrop,
                position,
                offset,
                season,
                episode?.number,
                episode?.title,
                episode?.id,
                sourceLabel,
            )
            // Episode progress is skipped when offset is zero, which also avoids dividing by zero.
            if (episode != null && offset > 0L) {
                viewModel.updateEpisodeProgress(
                    episode.id,
                    position.toFloat() / offset,
                    position,
                    System.currentTimeMillis(),
                    offset,
                )
            }
        } finally {
            // Completing in finally releases anyone awaiting the prefetcher even when the upsert
            // throws.
            prefetcher.complete(Unit)
        }

        // With this flag set, the sync runs in the queue's own scope and the end-of-playback check
        // is skipped entirely.
        if (autoplay) {
            val queue = viewModel.watchSync.client.queue
            queue.scope.launch { queue.sync() }
            return
        }

        // Autoplay only fires once, near the end of playback.
        if (offset > 0L && position.toFloat() / offset >= 0.95f && !viewModel.isClosing &&
            viewModel.playerState.value is Playing && viewModel.autoplayTriggered.compareAndSet(false, true)
        ) {
            /**
             * Check autoplay setting
             */
            val autoplayEnabled = try {
                viewModel.settingsRepository.settings.first().autoplay
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine still stops, while other read errors
                // count as autoplay disabled.
                throw e
            } catch (e: Exception) {
                Log.e("TvDetailsViewModel", "Error reading autoplay preference", e)
                false
            }

            if (!autoplayEnabled) {
                return
            }

            // Skip autoplay if we're currently closing
            if (viewModel.isClosing) {
                return
            }

            // For series: Find and play next episode
            if (item !is Series || episode == null) {
                // For movies: Show alternative movies
                if (preferences.similarContent.isNotEmpty() && item is Movie) {
                    // Only the first similar title is offered, and only for movies; an
                    // episode-less series just returns.
                    viewModel.sendEvent(MovieResponseCompanion(preferences.similarContent.first()))
                }
                return
            }

            val currentSeason = viewModel.episodeNumber.value
            val nextEp = findNextEpisode(
                seriesId = item.id,
                currentEpisode = episode,
                currentSeasonNumber = currentSeason,
                episodesFlow = viewModel.audioTracksFlow.value,
                nextSeasonFirstEp = AppSupport.firstNumberAbove(item, currentSeason),
            )

            when (nextEp) {
                is PlayEpisode -> withContext(viewModel.dispatcher) {
                    viewModel.playEpisode(nextEp)
                }
                is Stop -> {
                    val stopped = StoppedEpisode(nextEp.reason)
                    viewModel.sendEvent(stopped)
                }
                is Seasonal -> {
                    // The current episode is handed on only when staying in the same season.
                    val sameSeasonLoaded = if (nextEp.season == currentSeason) episode else null

                    // Any earlier play job is cancelled before the new one is stored, so only one
                    // next-episode search runs at a time.
                    viewModel.playJob?.cancel()
                    viewModel.playJob = viewModel.viewModelScope.launch {
                        viewModel.findAndPlayNextEpisode(item, nextEp.season, sameSeasonLoaded)
                    }
                }
            }
        }
    }
}
