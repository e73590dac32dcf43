/*
 * Runs one of three coroutine bodies chosen by mode, casting the untyped receiver and payload to
 * what that branch expects. Mode 0 collects a season's episode flow into EpisodeLoadCallback, and
 * mode 1 collects TorrentFlows.observe into SeasonLoadCallback. Any other mode finishes a queued
 * transfer: it signals start, completes the transfer's completion, removes it only when saved,
 * then notifies listeners.
 */
package app.tvdetails

import app.anime.Series
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import org.tordelor.torrent.libtorrent.JobSlot
import org.tordelor.torrent.libtorrent.RequestQueue
import app.filegrid.SearchViewModel
import torrentflows.TorrentFlows
import app.download.TransferResult

/**
 * mode picks the branch; receiver and payload must have that branch's types or the casts throw
 * ClassCastException.
 */
class PrefetchJob(private val mode: Int, private val receiver: Any, private val index: Int, private val payload: Any?) {
    suspend operator fun invoke(scope: CoroutineScope) {
        when (mode) {
            0 -> {
                val vm = receiver as TvDetailsViewModel
                val season = payload as Series
                vm.scope2.episodes(index, season.id).collect(EpisodeLoadCallback(index, 0, vm))
            }
            1 -> {
                val vm = receiver as SearchViewModel
                val profileId = payload as String
                TorrentFlows.observe(vm.repository, profileId, index)
                    .collect(SeasonLoadCallback(vm, profileId, index))
            }
            else -> {
                val queue = receiver as RequestQueue
                val transferRef = payload as Ref.ObjectRef<JobSlot?>
                queue.onStart.invoke(index)
                // The transfer is a lateinit value shared with the code that started this job.
                val transfer = transferRef.element
                    ?: throw UninitializedPropertyAccessException("lateinit property transfer has not been initialized")
                transfer.completion.complete(Unit)
                val finishedTransfer = transferRef.element
                    ?: throw UninitializedPropertyAccessException("lateinit property transfer has not been initialized")
                // Only a Saved result leaves queue.transfers; any other result stays listed.
                if (finishedTransfer.result == TransferResult.Saved) {
                    queue.transfers.remove(
                        transferRef.element
                            ?: throw UninitializedPropertyAccessException("lateinit property transfer has not been initialized")
                    )
                }
                // Fires after any removal, so listeners see the updated list.
                queue.onChanged.invoke()
            }
        }
    }
}
