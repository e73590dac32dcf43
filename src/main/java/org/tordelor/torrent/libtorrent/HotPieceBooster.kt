/*
 * One stage of TorrentSession's priority pipeline: raises the hot pieces among the changes to the
 * top priority, except guarded ones, and drops finished ones.
 */
package org.tordelor.torrent.libtorrent

class HotPieceBooster {
    class Result(val changes: Map<Int, Int>, val dropped: Set<Int>)

    fun apply(changes: Map<Int, Int>, hotPieces: Set<Int>, guarded: Set<Int>, isFinished: (Int) -> Boolean): Result {
        val kept = LinkedHashMap<Int, Int>()
        val dropped = LinkedHashSet<Int>()
        for ((piece, priority) in changes) {
            if (piece in hotPieces && isFinished(piece)) {
                dropped.add(piece)
            } else if (piece in hotPieces && piece !in guarded) {
                kept[piece] = TOP_PRIORITY
            } else {
                kept[piece] = priority
            }
        }
        return Result(kept, dropped)
    }

    companion object {
        const val TOP_PRIORITY = 7
    }
}
