/*
 * The engine's reader of a torrent handle's piece bitfields (TorrentEngine.pieceStates): the
 * pieces the handle has and the pieces it has verified, both taken from one status call so they
 * describe the same moment. TorrentSession.pieceSnapshot copies them into plain arrays.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.PieceIndexBitfield
import org.libtorrent4j.TorrentHandle

class HandleBitfields {
    fun bitfields(handle: TorrentHandle): Pair<PieceIndexBitfield, PieceIndexBitfield> {
        val status = handle.status()
        return status.pieces() to status.verifiedPieces()
    }
}
