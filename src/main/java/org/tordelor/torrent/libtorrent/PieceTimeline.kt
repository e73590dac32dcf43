/*
 * Finish times of the pieces of one file, one stamp slot per piece from first to last, as
 * TorrentSession builds it for its forget gate. A slot stays 0 until the piece finishes; the clock
 * gives the stamp, and seen remembers which pieces were already looked at.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.atomic.AtomicLongArray

class PieceTimeline {
    var first: Int = 0
    var last: Int = -1
    var clock: () -> Long = { System.nanoTime() }
    lateinit var stamps: AtomicLongArray
    lateinit var seen: SeenPieces

    /** The stamp slots, indexed from first; a finish writes its clock value here. */
    val finishedAt: AtomicLongArray
        get() = stamps
}
