/*
 * Answers whether a piece can be served now: TorrentSession.isPieceReady says yes when the piece
 * is finished and not dirty.
 */
package org.tordelor.torrent.libtorrent

interface PieceReadiness {
    fun isPieceReady(piece: Int): Boolean
}
