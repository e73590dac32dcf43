/*
 * The files a TorrentSession may punch (release ranges of) for a piece: its own file plus every
 * sibling with another file index. of(piece) gives those whose piece range holds the piece.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.firstPiece
import app.cache3.lastPiece

class PunchTargets(
    val file: OpenFile,
    val siblings: List<OpenFile>,
) {
    fun of(piece: Int): List<OpenFile> =
        (listOf(file) + siblings).filter { piece in it.layout.firstPiece..it.layout.lastPiece }
}
