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

    /** The cache entry the tracked segments belong to; its key names their journal. */
    val entry: TrackedEntry

    /** Pieces requested from the swarm; a released piece is cleared so it can be requested again. */
    val requested: java.util.BitSet
}

/** A tracker's cache entry as the segment journal knows it. */
class TrackedEntry(val key: String)
