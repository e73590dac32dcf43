/*
 * The write side of a session as its disk-write summaries see it: awaitSettled waits until the
 * session has no bytes left to write (TorrentSession.pendingBytes), the handle is gone or ten
 * seconds pass, so a "Disk written" line counts the writes still pending when it was asked for.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.delay
import org.tordelor.common.platform.Platform

class DiskWriter(private val pendingBytes: () -> Long, private val handleValid: () -> Boolean) {
    /** True when the writes settled; false when the wait ran out first. */
    suspend fun awaitSettled(): Boolean {
        val start = Platform.current().elapsedRealtime()
        while (handleValid() && pendingBytes() > 0L) {
            if (Platform.current().elapsedRealtime() - start >= 10_000L) return false
            delay(100L)
        }
        return true
    }
}
