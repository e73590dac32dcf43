/*
 * Ledger of when a torrent was finished, for the status log. Each tick updates it with the
 * engine's finished state; report gives a line only when that state changed since the last report,
 * and summary gives the current state for the playback line.
 */
package org.tordelor.torrent.libtorrent

class FinishLedger {
    private var finished: Boolean = false
    private var sinceMs: Long = -1L
    private var reported: Boolean = true

    @Synchronized
    fun update(now: Long, finished: Boolean) {
        if (sinceMs < 0L || finished != this.finished) {
            this.finished = finished
            sinceMs = now
            reported = false
        }
    }

    @Synchronized
    fun report(now: Long): String? {
        if (reported) return null
        reported = true
        return summaryAt(now)
    }

    @Synchronized
    fun summary(): String = "finished=$finished"

    private fun summaryAt(now: Long): String =
        "finished=$finished forMs=${if (sinceMs < 0L) -1L else now - sinceMs}"
}
