/*
 * Retries closing a handle only when retry is enabled, the handle is valid and no reads are
 * pending or open. After a successful close it flushes the receipt ledger and returns the flush
 * result.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.async
import org.libtorrent4j.TorrentHandle

class CloseRetryHandler(
    val handle: TorrentHandle,
    val holder: TorrentHolder,
    val ledger: ReceiptStore,
    val retryEnabled: Boolean,
) {
    suspend fun retryClose(): Boolean {
        if (!retryEnabled || !handle.isValid()) return false
        if (holder.readers.pendingBytes(handle) != 0L ||
            holder.readers.openReaders(handle) != 0
        ) {
            return false
        }
        if (!holder.closeAsync(handle, "close-retry").await()) {
            return false
        }
        val c = ledger
        val writer = c.writer
        val store = c.store
        val entries = c.entries
        // The flush job is stored in pendingFlush before it is awaited, so the in-flight flush
        // stays reachable.
        return writer.scope.async { writer.flush(store, entries) }.also { c.pendingFlush = it }.await()
    }
}
