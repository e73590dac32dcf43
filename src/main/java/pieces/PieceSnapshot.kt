/*
 * A copy of a torrent's two libtorrent bitfields, taken bit by bit by
 * TorrentSession.pieceSnapshot so it stays valid after the native objects change: the pieces it
 * has and the pieces it has verified.
 */
package pieces

class PieceSnapshot(
    val have: BooleanArray,
    val verified: BooleanArray,
)
