/*
 * Applies a resolved source to the controller once a load finishes, but only if the target episode
 * is still current. It binds the session and listener, picks the current stream, and rebuilds the
 * source panel with the resolved variant. It then restarts the episode and source watcher jobs,
 * and reports the first progress.
 */
package app.tvdetails

import androidx.lifecycle.viewModelScope
import app.anime.StreamInfo
import app.media.TvPlayerLoadState
import app.playback.ResolvedSource
import app.playback.SourceOption
import app.playback.SwapStopReason
import app.tvdetails.PlaybackSession
import app.player.PlayerListener
import app.sources.SourceDetails
import app.sources.SourceDetailsHolder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class StateUpdateCoroutine(val controller: TvDetailsViewModel, val target: String, val session: PlaybackSession, val listener: PlayerListener, val loadState: TvPlayerLoadState, val streamRef: Ref.ObjectRef<SwapStopReason?>, val stream: StreamInfo?, val resolved: ResolvedSource, val autoplay: Boolean, val restoredFromSwap: Boolean, val tabs: List<*>, val options: List<SourceOption>, val onApplied: () -> Unit, val episodeNumber: Int?, val sourceDetails: SourceDetails?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A stale episode abandons the load, and none of the state below is changed.
        if (!controller.isCurrentEpisode(target)) {
            controller.abandonLoad()
            return
        }
        controller.attachSession(session)
        controller.playerListener = listener
        controller.loadState = loadState
        // Clears the stop reason held in the shared ref, so later readers see no pending stop.
        streamRef.element = null
        // Falls back first to the existing stream and then to the stream of a ready player state.
        controller.currentStream = stream ?: controller.currentStream ?: (controller.playerState.value as? PlayerUiStateReady)?.stream
        controller.applySourceOption(resolved.option, session, autoplay)
        controller.restoredFromSwap = restoredFromSwap
        // Only the resolved option is replaced with its chosen variant; all other options stay as
        // they are.
        val updatedOptions = options.map { if (it.id == resolved.option.id) SourceOption.copyWith(it, resolved.variant) else it }
        // With no stream passed in, details come from the snapshot only if it has a stream;
        // otherwise they are null.
        val details = if (stream != null) {
            SourceDetailsHolder(sourceDetails)
        } else {
            controller.sourceSnapshot?.takeIf { it.stream != null }?.let { SourceDetailsHolder(it.streamDetails) }
        }
        controller.sourcePanel.value = SourcePanelState(tabs, updatedOptions, resolved.option.id, null, null, resolved.tracks.keys, details, controller.preferredLanguage())
        onApplied()
        // A session counts as fresh only when the start offset is null or 0.
        controller.freshSession = if ((controller.startOffsetMs.value ?: 0L) == 0L) session else null
        if (autoplay) {
            // The old job is cancelled before relaunch, so at most one episode watcher runs; the
            // source job below follows the same rule.
            controller.episodeJob?.cancel()
            controller.episodeJob = controller.viewModelScope.launch(block = EpisodeWatchCoroutine(1, null, target, controller))
        }
        controller.trackEpisode(target, session)
        controller.refreshEpisode(target, session)
        controller.sessionStart = Pair(session, resolved.positionMs)
        // The flag is true when the resolved source differs from the last one used.
        controller.bindSession(session, resolved.option.id != controller.lastSourceId)
        controller.sourceJob?.cancel()
        controller.sourceJob = controller.viewModelScope.launch(block = SourceWatchCoroutine(controller, target, null))
        controller.updatePhase(SourceLoadPhase.Initial, emptyList())
        controller.reportProgress(session.currentItemIndex(), session.currentPositionMs(), episodeNumber, true)
    }
}
