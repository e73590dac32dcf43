/*
 * Tracks which pieces of a stream session are held in segments: whether a piece is tracked, and
 * marking a released segment's pieces.
 */
package tracking

interface PieceTracker {
    fun isTracked(piece: Int): Boolean

    fun markReleased(pieces: Set<Int>)
}
