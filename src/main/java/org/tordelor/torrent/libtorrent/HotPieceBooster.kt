/*
 * One stage of TorrentSession's priority pipeline (applyPriorities, between PriorityFilter and
 * DeadlinePlanner): raises the hot pieces among the changes to the top priority, except guarded
 * ones, and drops finished ones.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.BucketKind
import app.cache3.PiecePriorityChange

class HotPieceBooster {
    class Result(val changes: List<PiecePriorityChange>, val dropped: List<Int>)

    fun apply(changes: List<PiecePriorityChange>, hotPieces: Set<Int>, guarded: Set<Int>, isFinished: (Int) -> Boolean): Result {
        val kept = ArrayList<PiecePriorityChange>()
        val dropped = ArrayList<Int>()
        for (change in changes) {
            val piece = change.piece
            if (piece in hotPieces && isFinished(piece)) {
                dropped.add(piece)
            } else if (piece in hotPieces && piece !in guarded) {
                kept.add(PiecePriorityChange(piece, BucketKind.Top))
            } else {
                kept.add(change)
            }
        }
        return Result(kept, dropped)
    }
}
