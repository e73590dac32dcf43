/*
 * The deadline stage of the priority pipeline. It keeps the changes for unfinished pieces and
 * returns the finished ones as dropped, so TorrentSession can clear their deadlines.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PiecePriorityChange

class DeadlinePlanner {
    fun apply(changes: List<PiecePriorityChange>, isFinished: (Int) -> Boolean): Result {
        val kept = ArrayList<PiecePriorityChange>()
        val dropped = ArrayList<Int>()
        for (change in changes) {
            if (isFinished(change.piece)) dropped.add(change.piece) else kept.add(change)
        }
        return Result(kept, dropped)
    }

    data class Result(
        val changes: List<PiecePriorityChange>,
        val dropped: List<Int>,
    )
}
