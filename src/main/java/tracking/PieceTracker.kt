/*
 * Tracks which pieces of a stream session are held in segments: whether a piece is tracked, and
 * marking a released segment's pieces.
 */
package tracking

interface PieceTracker {
    fun isTracked(piece: Int): Boolean

    fun markReleased(pieces: Set<Int>)

    /** True once the piece has finished downloading (the session leaves finished pieces out of its Ignore requests). */
    fun isFinished(piece: Int): Boolean
}
