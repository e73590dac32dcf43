/*
 * Builds one session's download queue: TorrentActionSwitch case 5 hands it the session's block
 * queue, the configured queue limit, the session's dispatcher job, the file's piece range and the
 * session's storage claim, hand-off save, storage release and deferred cache close, plus case 20
 * for the session info logged with the result. build waits for the dispatcher, then queues the
 * range's pieces in order up to the limit while it holds the storage claim, which it gives back
 * when it is done; a cache close deferred while the build held the storage runs after that.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PieceRange
import kotlinx.coroutines.Deferred
import nb.LogLevel
import org.tordelor.common.platform.Platform

class DownloadQueueBuilder(
    val queue: ArrayDeque<Int>,
    val limit: Int,
    val dispatcher: Deferred<*>,
    val range: PieceRange,
    val claimStorage: () -> Boolean,
    val saveHandoff: (List<Int>) -> Unit,
    val releaseStorage: () -> Unit,
    val runDeferredClose: () -> Unit,
    val info: () -> Any?,
) {
    /**
     * Queues the range's pieces that are not queued yet, first to last, until the queue holds
     * [limit] pieces, and returns the pieces it added. For example, range 3..9 with limit 4 and
     * piece 4 already queued adds 3, 5 and 6. Without the storage claim (another build holds it)
     * nothing is queued. Added pieces are handed off before the claim is given back.
     */
    suspend fun build(): List<Int> {
        dispatcher.await()
        if (!claimStorage()) return emptyList()
        val added = ArrayList<Int>()
        try {
            synchronized(queue) {
                for (piece in range.first..range.last) {
                    if (queue.size >= limit) break
                    if (piece in queue) continue
                    queue.addLast(piece)
                    added.add(piece)
                }
            }
            if (added.isNotEmpty()) saveHandoff(added)
        } finally {
            releaseStorage()
            runDeferredClose()
        }
        Platform.current().log(LogLevel.Info, "TorrentSession", "Download queue: added=${added.size} limit=$limit info=${info()}", null)
        return added
    }
}
