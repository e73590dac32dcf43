/*
 * Bundles three unrelated callbacks into one Function0 whose branch is picked by kind, with the
 * four captured values cast to the types that branch expects, so a kind paired with the wrong
 * arguments fails with a ClassCastException. Kind 0 tears down TV playback and returns the
 * follow-up selection, kind 1 switches a list view model to another child id and scrolls the list
 * to the top, and any other kind folds an optional closing record into the stored ledger,
 * recomputes its known ids and launches a save.
 */
package app.player

import actions.FailureUtil
import android.os.SystemClock
import android.util.Log
import androidx.compose.foundation.lazy.LazyListState
import androidx.media3.exoplayer.ExoPlayer
import app.downloads.StateViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.tordelor.torrent.libtorrent.ClosingInfo
import org.tordelor.torrent.libtorrent.ReceiptStore
import pieces.PieceBitmaps
import records.LedgerEntry

class PlayerAction(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val kind: Int
) : Function0<Any> {

    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val state = first as TvPlayerState
                val onCarouselVisible = second as Function0<Boolean>
                val shouldAutoPlay = third as Function0<SelectionState>
                val player = fourth as ExoPlayer
                // A finished state returns a failure result at once and leaves the job, queue,
                // tracker and player untouched.
                if (state.isFinished()) {
                    return HandleResult(null, FailureUtil(7))
                }
                state.getDelayedNextJob().cancel()
                val playbackQueue = state.playbackQueue
                playbackQueue.cancelPending()
                playbackQueue.entries.clear()
                // Both callbacks run before the release steps below, and their results become the
                // returned HandleResult and its follow-up.
                val carouselVisible = onCarouselVisible.invoke()
                val selection = shouldAutoPlay.invoke()
                val message = state.playbackLog.describe(SystemClock.elapsedRealtime(), PlaybackEvent.Released, player.Y())
                if (message != null) {
                    Log.i("TvVideoPlayer", message)
                }
                // Close the running watch segment; the callback fires once after 10 s of playback
                val tracker = state.watchTimeTracker
                tracker.update(SystemClock.elapsedRealtime())
                if (!tracker.thresholdReached && tracker.watchedMs >= 10000L) {
                    tracker.thresholdReached = true
                    tracker.onThreshold.invoke()
                }
                // Reset after the final update, so the tracker no longer holds a running segment
                // once the player is gone.
                tracker.startedAt = null
                tracker.isRunning = false
                state.onReleased()
                state.releasedState.value = true
                player.release()
                return HandleResult(selection, ReleaseFollowUp(carouselVisible, selection, state))
            }
            1 -> {
                val viewModel = first as StateViewModel
                val childId = second as String
                val scope = third as CoroutineScope
                val listState = fourth as LazyListState
                val stateFlow = viewModel.stateFlow
                // Only a different child id resets state: the running load is cancelled, items are
                // cleared and paging restarts at page 1 before load(true). Choosing the current id
                // again skips all of that but still scrolls to the top.
                if (childId != stateFlow.value.selectedId) {
                    viewModel.loadJob?.cancel()
                    stateFlow.update {
                        it.copy(isLoading = false, items = emptyList(), selectedId = childId, page = 1, endReached = false)
                    }
                    viewModel.load(true)
                }
                scope.launch { listState.scrollToItem(0) }
                return Unit
            }
            else -> {
                val storage = first as ReceiptStore
                val closingInfo = second as ClosingInfo?
                val lastPieces = third as Set<Int>
                val pieceCount = fourth as PieceBitmaps
                var ledger = storage.binding.ledger
                if (closingInfo != null) {
                    val id = closingInfo.id
                    // Newest entry gets the next sequence number after the highest one stored
                    val sequence = ledger.entries.values.maxOfOrNull { it.sequence } ?: 0L
                    // With stored sequences 3 and 7 the new entry gets 8, and an empty ledger
                    // gives 1. A closing record with an id already present replaces that entry in
                    // the map.
                    val entry = LedgerEntry(id, closingInfo.isFinal, closingInfo.closedAt, closingInfo.reason, sequence + 1L)
                    ledger = ledger.copy(entries = ledger.entries + (id to entry))
                }
                // In full-sync mode the known ids become exactly lastPieces; otherwise they are
                // the union with the ids already known, so ids are only ever added.
                val set = if (storage.fullSync) lastPieces else lastPieces + ledger.knownIds
                val result = ledger.copy(knownIds = set)
                val binding = storage.binding
                // The binding holds the new ledger before the save is launched, and the launched
                // job is kept in syncJob.
                binding.ledger = result
                val sink = storage.sink
                storage.syncJob = pieceCount.scope.launch { pieceCount.save(sink, binding) }
                return result
            }
        }
    }
}
