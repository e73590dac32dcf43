/*
 * A set of piece indices handed around as one value; TorrentSession.cacheUsage takes the pieces the
 * session has, and TorrentCache falls back to EMPTY when a handle's state cannot be read.
 */
package org.tordelor.torrent.libtorrent

class PieceSet(val pieces: Set<Int> = emptySet()) {
    companion object {
        val EMPTY = PieceSet()
    }

    /** How many of the pieces the predicate accepts. */
    fun countMatching(predicate: (Int) -> Boolean): Int = pieces.count(predicate)

    /** Whether the set holds [piece]. */
    fun hasAnyPiece(piece: Int): Boolean = piece in pieces

    /** Whether the set holds [piece]; `piece in set` reads the same. */
    operator fun contains(piece: Int): Boolean = piece in pieces
}
