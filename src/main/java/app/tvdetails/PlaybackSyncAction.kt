/*
 * Function object whose kind picks between two actions. Kind 0 restarts episode loading for the
 * season in the current playback state. It records that season, cancels the previous playback job
 * and launches an EpisodeLoadTask. Any other kind makes sure stream tracing has started and
 * returns the startup span.
 */
package app.tvdetails

import androidx.lifecycle.viewModelScope
import app.anime.Series
import app.episodes.EpisodeLoadTask
import app.stream.StreamTrace
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext

internal class PlaybackSyncAction(private val viewModel: TvDetailsViewModel, private val kind: Int) : () -> Any {
    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val h = viewModel
                val latestEpisode = h.episodeNumber
                val uiStateValue = h.uiState.value
                val seriesLocal = (uiStateValue as? Success)?.content as? Series
                // Returns Unit with no changes unless the UI shows a Series and a playback state
                // with a season exists.
                if (seriesLocal == null) return Unit
                val ready = h.playbackState.value ?: return Unit
                val season = ready.season ?: return Unit
                // Busy and retry state are reset only when the season differs from the recorded
                // one. Reloading the same season keeps them as they are.
                if (season != latestEpisode.value) {
                    h.busyState.value = null
                    h.retryState.value = true
                }
                latestEpisode.value = season
                // The previous job is cancelled before the new launch replaces it, so an older
                // episode load cannot keep running next to the new one.
                h.playbackJob?.cancel()
                val scope = h.viewModelScope
                StreamTrace.ensureStarted()
                val path = EpisodeLoadTask(h, seriesLocal, season, ready, null, 3)
                h.playbackJob = scope.launch(EmptyCoroutineContext, block = path)
                return Unit
            }
            else -> {
                StreamTrace.ensureStarted()
                return viewModel.startupSpan.get()
            }
        }
    }
}
