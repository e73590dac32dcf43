/*
 * Routes one preparation event from source selection to the matching view-model update. loadSource
 * first checks that the session job is still active. It then builds a SourceListBuilder that turns
 * the current, upcoming and excluded candidates into source lists for the probing and fallback
 * states. Timer, recheck and idle events start or cancel jobs on the view model, and waiting or
 * not-loaded events are passed on unchanged.
 */
package app.tvdetails

import androidx.lifecycle.viewModelScope
import app.anime.StreamInfo
import app.anime.TorrentCandidate
import app.preparation.CandidateOpened
import app.preparation.ChannelHolder
import app.preparation.ConfirmingFallback
import app.preparation.Reset as Idle
import app.preparation.Finished as NotLoaded
import app.preparation.Probing
import app.preparation.Rechecking
import app.preparation.BrakeAction as SourceEvent
import app.preparation.SourceSelector
import app.preparation.WaitingState
import app.anime.HlsStream as FilePreference
import app.content.ResumeState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal suspend fun loadSource(
    sessionState: Job,
    viewModel: TvDetailsViewModel,
    event: SourceEvent,
    startPosition: Int?,
    stream: StreamInfo,
    candidates: List<TorrentCandidate>,
    settings: FilePreference,
    queueState: Job,
    queue: List<TorrentCandidate>,
    history: List<TorrentCandidate>,
    autoPlay: Boolean,
    token: String?,
    index: Int?,
    request: SourceSelector,
    tracker: PreparationBookmark,
    contentKey: String?,
    contentType: String?,
    playbackConfig: LoadRequest,
    policy: ResumeState,
    onReady: () -> Unit,
    extra: ChannelHolder
) {
    // A session job that is cancelled or completed means the event is dropped without touching
    // view-model state.
    if (!sessionState.isActive) return
    val invoke = SourceListBuilder(
        stream, candidates, viewModel, settings, queueState, queue, history, autoPlay,
        token, index, request, tracker, contentKey, contentType, playbackConfig, policy, onReady, extra
    )
    // The empty list fills whichever slot the event does not supply: the third slot for Probing
    // and the second for ConfirmingFallback.
    val noExcluded = emptyList<Nothing>()
    when (event) {
        is Probing -> {
            // Attempt and total go into the selecting state unchanged; for example, attempt 2 of
            // total 5 gives SelectingSource(2, 5).
            viewModel.updateSources(SelectingSource(event.attempt, event.total), invoke(event.current, event.upcoming, noExcluded))
        }
        is ConfirmingFallback -> {
            viewModel.updateSources(SourceLoading, invoke(event.current, noExcluded, event.alternatives))
        }
        is CandidateOpened -> {
            viewModel.startPlaybackTimer(event.status, event.fileLengthBytes, startPosition, false)
        }
        is Rechecking -> {
            val remaining = event.remainingMs
            // The earlier deferred job is cancelled before a new one is stored, so a repeated
            // Rechecking replaces the running countdown instead of adding a second one.
            viewModel.deferredJob?.cancel()
            viewModel.deferredJob = viewModel.viewModelScope.launch(block = RemainingTimeCollector(remaining, viewModel, null, 0))
        }
        Idle -> {
            viewModel.cancelPendingJobs()
        }
        is WaitingState -> {
            viewModel.applySourceEvent(event)
        }
        NotLoaded -> {
            viewModel.applySourceEvent(event)
        }
        else -> throw NoWhenBranchMatchedException()
    }
}
