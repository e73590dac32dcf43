/*
 * Readahead state of a TorrentSession: whether readahead is on, and an optional hint capping it at a
 * piece. windowEnd gives the last piece to read ahead from a start piece for the current download
 * rate: the pieces that rate fills in AHEAD_SECONDS, at least one, never past the last piece.
 */
package org.tordelor.torrent.libtorrent

class ReadaheadState {
    data class Hint(val maxPiece: Int)

    @Volatile var enabled: Boolean = false
    @Volatile var hint: Hint? = null

    companion object {
        const val AHEAD_SECONDS = 30L

        fun windowEnd(startPiece: Int, fromPiece: Int, pieceLength: Int, pieceCount: Int, rateBps: Long): Int {
            val ahead = if (pieceLength > 0) (rateBps * AHEAD_SECONDS / pieceLength).coerceAtLeast(1L) else 1L
            val end = (fromPiece.toLong() + ahead).coerceAtMost((pieceCount - 1).toLong())
            return maxOf(startPiece, end.toInt())
        }
    }
}
