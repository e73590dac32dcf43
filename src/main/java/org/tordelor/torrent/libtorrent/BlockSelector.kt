/*
 * Where the stream session's block requests start after a seek, and the piece whose read last
 * timed out. A seek (SessionCallback case 11) trims the selection to the sought piece from the
 * configured block on; a read wait (case 14) records a timed-out piece and clears it when a wait
 * ends otherwise. Both are changed under the selector's lock.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class BlockSelector {
    val lock = ReentrantLock()

    /** The piece whose read last timed out; null once a read wait ended otherwise. */
    var timedOutPiece: Int? = null

    /** The piece the last seek landed on; -1 before any seek. */
    var seekPiece: Int = -1
        private set

    /** The first block of [seekPiece] still selected after the trim. */
    var seekFromBlock: Int = 0
        private set

    /** When the last seek trimmed the selection, in wall-clock milliseconds. */
    var trimmedAtMs: Long = 0L
        private set

    /** Starts the selection at [fromBlock] of [piece]; a timed-out mark on another piece is dropped. */
    fun trimForSeek(piece: Int, fromBlock: Int, nowMs: Long) {
        lock.withLock {
            seekPiece = piece
            seekFromBlock = fromBlock.coerceAtLeast(0)
            trimmedAtMs = nowMs
            if (timedOutPiece != piece) timedOutPiece = null
        }
    }
}
