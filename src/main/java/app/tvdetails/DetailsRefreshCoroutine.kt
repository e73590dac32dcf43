/*
 * Runs one step of a details-screen flow, chosen by kind: either it applies the sources fetched
 * for a content request, or it starts playback of a content item. In the request path, the fetched
 * sources are kept only while the request and its generation are still current. They go into a
 * snapshot and become a candidate list. The code then either falls back to a callback, shows an
 * error, or resets swap state and launches source playback with a candidate queue.
 */
package app.tvdetails

import app.anime.ContentItem
import app.anime.Movie
import app.anime.StreamInfo
import app.util.playbackBlockedReason
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.yield

/**
 * With kind 0, result must hold a ContentRequest and handler a no-argument callback. With any
 * other kind, handler must be a ContentItem and result is not read.
 */
class DetailsRefreshCoroutine(val kind: Int, val controller: TvDetailsViewModel, val state: StreamInfo, val handler: Any?, var result: Any?) : suspend (CoroutineScope, AutoCloseable) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, resource: AutoCloseable) {
        when (kind) {
            0 -> {
                val request = result as ContentRequest
                // Lets other coroutines run, and lets cancellation take effect, before the fetch
                // is awaited.
                yield()
                val (sources, failure) = request.sourcesAsync().await()
                // Results only apply while this request is still the active one for the current generation.
                if (controller.activeRequest === request) {
                    val generation = request.generation
                    // The request object may still be the active one while the generation counter
                    // has moved on, so both checks are needed before any state is touched.
                    if (controller.requestGeneration.value == generation) {
                        // A snapshot is reused only if it belongs to this generation. For example,
                        // a stored snapshot of generation 4 and a request of generation 5 produce
                        // a fresh snapshot built from the request and the fetched sources.
                        val snapshot = controller.sourceSnapshot?.takeIf { it.generation == generation }
                            ?: SourceSnapshot(generation, request.mediaKey, request.content?.id, state, null, sources)
                        controller.sourceSnapshot = snapshot
                        val candidates = TvDetailsViewModel.buildCandidateList(request, snapshot)
                        // With no candidates, loading is cleared and control goes to the fallback
                        // callback without any error being shown.
                        if (candidates.isEmpty()) {
                            request.isLoading = false
                            (handler as () -> Any?).invoke()
                        } else {
                            val failureText = failure?.let { TvDetailsViewModel.errorMessage(it) }
                            // The reason is derived from the current network status and the
                            // data-saver preference; a non-null reason keeps playback from
                            // starting.
                            val blockedText = playbackBlockedReason(controller.networkMonitor.currentStatus(), controller.preferences.dataSaver.value)
                            // Playback starts only when neither a fetch failure nor a blocking
                            // reason exists.
                            if (failureText == null && blockedText == null) {
                                // Source ids the request excluded are recorded as tried before
                                // playback, so they count as already tried.
                                controller.triedSourceIds.addAll(request.excludedSourceIds)
                                controller.startOffsetMs.value = request.startOffsetMs
                                controller.resumePositionMs.value = request.resumePositionMs
                                controller.currentStream = state
                                controller.lastSwapReason = null
                                controller.swapInProgress = false
                                // Swap flags and swap state are cleared before the player state is
                                // updated and playback launches.
                                controller.resetSwapState()
                                controller.playerState.update { current ->
                                    (current as? PlayerUiStateReady)?.let { PlayerUiStateReady.copyWith(it, null, false, false, 55) } ?: current
                                }
                                if (request.recordHistory) {
                                    controller.recentTracker.markWatched(request.mediaKey)
                                }
                                // The candidate queue starts at index 0, so the first candidate
                                // from the list is tried first.
                                controller.launchSourcePlayback(
                                    request.mediaKey,
                                    request.content != null,
                                    request.episodeIndex,
                                    TvDetailsViewModel.positionHint(request.startOffsetMs),
                                    controller.episodeMetadata(request.mediaKey, request.content?.id, request.startOffsetMs, request.resumePositionMs).details,
                                    CandidateQueueCoroutine(candidates, null, 0),
                                    contentId = request.content?.id,
                                    sources = snapshot.sources,
                                    request = request,
                                )
                            } else {
                                // At least one text is non-null here, so the check cannot fail; if
                                // both exist, the fetch failure is shown.
                                controller.showError(checkNotNull(failureText ?: blockedText), false)
                            }
                        }
                    }
                }
            }
            else -> {
                val content = handler as ContentItem
                val contentId = content.id
                // Duration is known only for a Movie and is null for other content.
                val duration = (content as? Movie)?.duration
                // The label comes from the controller's current resume position.
                val label = controller.formatResumeLabel(null, controller.resumePositionMs.value)
                controller.startPlayback(state, contentId, null, duration, label, true, resource, ContentStartCoroutine(controller, content, null, 0), null)
            }
        }
    }
}
