/*
 * One stop-point fill registered in the session's stop scope. TorrentSession cancels it, under
 * its lock, with the scope's cancel reason when the scope no longer accepts fills.
 */
package org.tordelor.torrent.libtorrent

class StopTicket {
    val lock = Any()

    @Volatile var cancelReason: String? = null

    fun cancel(reason: String) {
        cancelReason = reason
    }
}
