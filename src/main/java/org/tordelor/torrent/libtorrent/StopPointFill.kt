/*
 * One fill of a stop point, built by TorrentSession.fillStopPoint: the requested piece range is
 * cut to the file's piece span and walked piece by piece while the session is alive (its release
 * latch not released) and the fill's ticket is not cancelled. The result names the span covered,
 * how many of its pieces were filled and how many were left, and the bytes they hold.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PieceRange

class StopPointFill(
    private val alive: () -> Boolean,
    private val ticket: StopTicket,
    private val range: PieceRange,
    private val fileSpan: PieceRange,
    val files: List<Int>,
    private val pieceLength: Int,
    private val clock: () -> Long,
) {
    /** When run started, on the clock the fill was given; -1 until then. */
    @Volatile var startedAt: Long = -1L
        private set

    fun run(): StopPointResult {
        startedAt = clock()
        val first = maxOf(range.first, fileSpan.first)
        val last = minOf(range.last, fileSpan.last)
        if (first > last) {
            return StopPointResult("empty", "outside-file", -1, -1, 0, 0, 0L)
        }
        var filled = 0
        var stopReason: String? = null
        for (piece in first..last) {
            val cancelled = ticket.cancelReason
            if (cancelled != null) {
                stopReason = cancelled
                break
            }
            if (!alive()) {
                stopReason = "released"
                break
            }
            filled++
        }
        val missing = last - first + 1 - filled
        val bytes = filled.toLong() * pieceLength
        return if (stopReason == null) {
            StopPointResult("done", "filled", first, last, filled, missing, bytes)
        } else {
            StopPointResult("partial", stopReason, first, last, filled, missing, bytes)
        }
    }
}
