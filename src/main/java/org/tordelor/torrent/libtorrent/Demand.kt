package org.tordelor.torrent.libtorrent

/**
 * Where urgent demand points: the cursor piece and the piece needed next,
 * either of which may be absent.
 */
data class Demand(
    val cursorPiece: Int?,
    val neededPiece: Int?,
)
