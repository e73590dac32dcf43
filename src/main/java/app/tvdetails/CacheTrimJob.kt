/*
 * Runs two per-item coroutines for the details screen: one prepares a track and relays its
 * progress, the other polls playback health. The poller stops when the scope is cancelled, the
 * episode changes or playback is no longer a TorrentStream. It keeps a failure counter that only
 * an unbroken run of ten refusals can fill.
 */
package app.tvdetails

import app.anime.TorrentStream
import app.ui.content.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// Starts the track's background work on the view model's context, then hands every
// progress update of the track to the episode callback.
suspend fun trackCache(trackIndex: Int, viewModel: TvDetailsViewModel, itemId: String, scope: CoroutineScope) {
    scope.launch(viewModel.contentRepository) {
        viewModel.prepareTrack(itemId, trackIndex)
    }
    val progressFlow = viewModel.progressSource.progressFlow(trackIndex, itemId)
    // collect suspends until the progress flow ends, so trackCache returns only then, while
    // prepareTrack runs alongside it.
    progressFlow.collect(EpisodeLoadCallback(trackIndex, 1, viewModel))
}

// Every 2s, while the episode is still current and a torrent stream is playing, checks the
// network; ten refusals in a row stop playback with that message.
suspend fun trimCacheWhileActive(scope: CoroutineScope, viewModel: TvDetailsViewModel, itemId: String) {
    var consecutiveNetworkFailures = 0
    while (true) {
        if (!scope.isActive) return
        // The wait comes before the checks, so the first check runs 2s after start and ten
        // straight refusals stop playback after about 20s.
        delay(2000L)
        if (!viewModel.isCurrentEpisode(itemId)) return
        if (viewModel.playbackState.value !is TorrentStream) return
        // Nothing is streaming: no item and no running swarm job.
        val swarmGone = viewModel.currentItem == null && viewModel.deadSwarmJob?.isActive != true
        if (swarmGone) {
            consecutiveNetworkFailures = 0
            continue
        }
        val error = AppUtils.getNetworkMessage(
            viewModel.playbackController.currentSource(),
            viewModel.checkRegionBlocked.state.value,
        )
        if (error != null) {
            consecutiveNetworkFailures++
            if (consecutiveNetworkFailures >= 10) {
                viewModel.onPlaybackRefused(error, true)
                viewModel.clearAll()
                return
            }
        } else {
            // Any healthy tick resets the counter, so only an unbroken run of refusals stops playback.
            consecutiveNetworkFailures = 0
        }
        if (!scope.isActive) return
    }
}
