/*
 * The stream window of a streaming TorrentSession: its piece layout, the limit in pieces that
 * setReadAhead sets, the piece queues that setQueues swaps in (both under the window's monitor)
 * and the latest window snapshot. refresh runs after each change, outside the monitor.
 */
package org.tordelor.torrent.libtorrent

import pieces.PieceLayout
import pieces.PieceQueues

interface StreamWindow {
    val layout: PieceLayout
    var limit: Int
    var queues: PieceQueues
    val snapshot: Snapshot?

    fun refresh()

    interface Snapshot {
        /** Bytes of the window held in memory. */
        val memoryBytes: Long
    }
}
