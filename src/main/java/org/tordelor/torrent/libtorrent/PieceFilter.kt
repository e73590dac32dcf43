/*
 * Rewrites a batch of piece priority changes before they are applied, lowering pieces that need no
 * download to Ignore. It also collects pieces a submission callback wants paused. The enabled flag
 * and read window are volatile, so other threads can change them between batches, and each call
 * reads them once.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PiecePriorityChange as PieceChange
import pieces.PiecePriority

class PieceFilter(
    val bitfield: PieceBitfield,
) {
    @Volatile
    var enabled: Boolean = false

    @Volatile
    var range: ReadWindow? = null

    /** The pieces the stream wants; all of them until a selection is set. */
    @Volatile
    var wanted: PieceAvailability = object : PieceAvailability {
        override fun has(piece: Int): Boolean = true
    }

    /**
     * Lowers pieces the bitfield holds to [PiecePriority.Ignore], unless they are Top or Ignore,
     * protected, inside the read window, or Low and listed in [collectorColoredSet].
     * Lowered pieces accepted by [future] are returned as the second list.
     */
    fun applyPriorities(
        priorities: List<PieceChange>,
        protectedPieces: Set<Int>,
        collectorColoredSet: Set<Int>,
        future: TorrentSubmission,
    ): FilteredChanges {
        // While disabled, the input list is returned as is with no pause requests.
        if (!enabled) return FilteredChanges(priorities, emptyList<Int>())
        // The window is read once, so every change in this batch is judged against the same
        // bounds.
        val engineWindow = range
        val pauseRequests = ArrayList<Int>()
        val list = priorities.map { change ->
            if (
                change.priority == PiecePriority.Top ||
                change.priority == PiecePriority.Ignore ||
                !bitfield.havePiece(change.piece)
            ) {
                return@map change
            }
            if (change.piece in protectedPieces) return@map change
            // The window bounds are inclusive: with a window of 10 to 20, piece 15 keeps its
            // priority and piece 25 is lowered.
            if (
                engineWindow != null &&
                change.piece <= engineWindow.wEnd &&
                engineWindow.readPiece <= change.piece
            ) {
                return@map change
            }
            if (change.priority == PiecePriority.Low && change.piece in collectorColoredSet) {
                return@map change
            }
            // The callback only decides whether the piece is also reported for pausing; the piece
            // is lowered to Ignore either way.
            if (future.invoke(change.piece) as Boolean) {
                pauseRequests.add(change.piece)
            }
            PieceChange(change.piece, PiecePriority.Ignore)
        }
        return FilteredChanges(list, pauseRequests)
    }

    companion object
}
