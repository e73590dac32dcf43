/*
 * Ledger of the pieces a session finished, described in the log line written at close.
 * TorrentSession calls describe under this object's monitor.
 */
package org.tordelor.torrent.libtorrent

class FinishedLedger(
    val createdAtMs: Long,
) {
    var finishedCount: Int = 0
    var lastFinishedAtMs: Long = -1L

    fun describe(now: Long): String =
        "finished=$finishedCount lastAgoMs=${if (lastFinishedAtMs < 0L) -1L else now - lastFinishedAtMs}" +
            " ageMs=${now - createdAtMs}"
}
