/*
 * First stage of TorrentSession's piece priority pipeline: of the requested changes it keeps those
 * still worth sending. A change for a finished piece is dropped and its piece returned for deadline
 * clearing; a protected piece is never lowered to Ignore.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.BucketKind
import app.cache3.PiecePriorityChange

class PriorityFilter {
    data class Result(val changes: List<PiecePriorityChange>, val dropped: List<Int>)

    fun apply(requested: List<PiecePriorityChange>, guarded: Set<Int>, isFinished: (Int) -> Boolean): Result {
        val kept = ArrayList<PiecePriorityChange>()
        val dropped = ArrayList<Int>()
        for (change in requested) {
            when {
                isFinished(change.piece) -> dropped.add(change.piece)
                change.priority == BucketKind.Ignore && change.piece in guarded -> Unit
                else -> kept.add(change)
            }
        }
        return Result(kept, dropped)
    }
}
