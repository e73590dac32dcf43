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

    companion object {
        /**
         * A tracker whose pieces are finished when [check] says so (the session's piece-repeat
         * tracker, over its piece states). It has no cache entry of its own: its key is empty, so
         * its journals would lie at the cache root.
         */
        operator fun invoke(check: (Any?) -> Any?): PieceTracker =
            RequestedPieceTracker(TrackedEntry("")) { piece -> check(piece) == true }

        /**
         * A tracker over a torrent of the native session: its entry is keyed by the info hash, and
         * a piece is finished once the torrent's live handle has it.
         */
        operator fun invoke(session: org.libtorrent4j.SessionManager, handle: org.libtorrent4j.TorrentHandle): PieceTracker {
            val hash = handle.infoHash()
            return RequestedPieceTracker(TrackedEntry(hash.toHex())) { piece ->
                val live = session.find(hash)
                live != null && live.isValid && live.havePiece(piece)
            }
        }
    }
}

/** A tracker's cache entry as the segment journal knows it. */
class TrackedEntry(val key: String)
