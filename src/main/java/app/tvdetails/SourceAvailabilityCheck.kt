/*
 * Judges one source's preparation result and reports through its return value and two shared refs.
 * It returns true early without touching the refs when the episode or the availability id no
 * longer matches. It also returns true after a swap attempt or after the rescue ends. In all other
 * cases it returns false. stateRef is cleared when a candidate is handed to a swap or stored.
 * errorRef receives the classified failure cause, or null.
 */
package app.tvdetails

import app.anime.TorrentCandidate
import app.cache3.PollSession
import app.preparation.Failed
import app.preparation.PrepareResult
import app.preparation.SelectedCandidate
import app.preparation.SourceFailureReason
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update

/**
 * Decides what to do with one source's preparation result while that source
 * still belongs to the current episode; [run] returns the verdict.
 */
class SourceAvailabilityCheck(
    private val result: PrepareResult,
    private val autoRetry: Boolean,
    private val source: TorrentCandidate,
    private val errorRef: Ref.ObjectRef<SourceFailureReason?>,
    private val player: TvDetailsViewModel,
    private val isFallback: Boolean,
    private val isReswap: Boolean,
    private val stateRef: Ref.ObjectRef<Job?>,
    private val sourceId: String,
    private val sourceUrl: String,
    private val hlsOptions: StreamRequest,
    private val sourceTitle: String,
    private val referer: String,
    private val headers: LaunchKind,
    private val isStale: Boolean,
    private val config: PollSession,
    private val timeoutMs: Long,
    private val onSuccess: suspend () -> Unit,
    private val index: Int,
    private val candidates: List<*>,
) {
    fun run(): Boolean {
        // Taken from the candidate itself rather than the sourceId field, and used for activeKeys
        // and the rejection lookup.
        val startedId = source.sourceId
        if (!player.isCurrentEpisode(sourceId)) return true
        if (player.availabilityFlow.value?.id != sourceUrl) return true

        // A selected candidate is handed straight to the swap.
        if (result is SelectedCandidate && autoRetry) {
            if (StarvationSwapJob.trySwap(
                    player, sourceId, sourceUrl, hlsOptions, sourceTitle, referer, headers, isStale,
                    config, timeoutMs, onSuccess, isReswap = isReswap, source,
                    result,
                )
            ) {
                // stateRef is cleared only when trySwap reports success, but the method returns
                // true either way.
                stateRef.element = null
            }
            return true
        }
        // This branch is reached only when autoRetry is false.
        if (result is SelectedCandidate && isFallback) {
            // Keep the candidate for later instead of swapping now.
            player.candidateItems.add(source to result)
            stateRef.element = null
            return false
        }

        // A result that is not Failed gives a null error, so both the message and the classified
        // cause are null.
        val error = (result as? Failed)?.reason
        val message = when (error) {
            SourceFailureReason.TIMEOUT -> "Видео перестало загружаться"
            SourceFailureReason.TOO_SLOW -> "Видео загружается слишком медленно"
            else -> null
        }
        // The last candidate failed: try a swap from the list, else end the rescue with the message.
        if (isReswap && message != null && index == candidates.lastIndex) {
            // An empty candidates list has lastIndex -1, so it never reaches this branch.
            val handed = StarvationSwapJob.trySwapFromList(
                player, sourceId, sourceUrl, hlsOptions, sourceTitle, referer, headers,
                isStale, config, timeoutMs, onSuccess, isReswap = isReswap,
            )
            if (!handed) player.abandonRescue(message)
            return true
        }

        // Only these three causes are kept. They stop the method before the source is marked
        // active.
        val classifiedCause = when (error) {
            SourceFailureReason.UNSUPPORTED,
            SourceFailureReason.UNSUPPORTED_AUDIO,
            SourceFailureReason.INPUT_FAILED,
            -> error

            else -> null
        }
        errorRef.element = classifiedCause
        if (classifiedCause != null) return false

        // Any other outcome marks the source active. A recorded rejection for it also adds it to
        // unsupportedSourceIds, and a null state stays null.
        player.activeKeys.add(startedId)
        if ((result as? Failed)?.rejections?.get(startedId) != null) {
            player.candidatesStateFlow.update {
                it?.copy(unsupportedSourceIds = it.unsupportedSourceIds + startedId)
            }
        }
        return false
    }
}
