/*
 * The pieces a stream session holds for its readers at one moment. TorrentSession.pieceGuard takes
 * one from its piece holds, and isPieceNeeded keeps every piece it protects.
 */
package org.tordelor.torrent.libtorrent

class PieceGuard(private val held: Set<Int>) {
    fun protects(piece: Int): Boolean = piece in held
}
