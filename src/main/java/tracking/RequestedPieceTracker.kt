/*
 * The plain PieceTracker: the pieces requested from the swarm as a bit set (a piece is tracked
 * while its bit is set; releasing a segment clears its pieces' bits so they can be requested
 * again), whether a piece has finished from the check it is given, and the cache entry its
 * segments' journal is kept under. PieceTracker's factories build it: over a piece check (the
 * stream session's piece-repeat tracker) or over a torrent handle of the native session.
 */
package tracking

import java.util.BitSet

class RequestedPieceTracker(
    override val entry: TrackedEntry,
    private val finished: (Int) -> Boolean,
) : PieceTracker {
    override val requested: BitSet = BitSet()

    @Synchronized
    override fun isTracked(piece: Int): Boolean = requested.get(piece)

    @Synchronized
    override fun markReleased(pieces: Set<Int>) {
        for (piece in pieces) requested.clear(piece)
    }

    override fun isFinished(piece: Int): Boolean = finished(piece)
}
