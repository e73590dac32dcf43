/*
 * The stream session's per-piece states over its own bitmap and the pieces it requested: a piece is
 * complete once the bitmap has it, pending while it is requested and not complete, tracked when it
 * belongs to the file. SessionAccessor counts windows with it; the piece trackers (SessionCallback
 * cases 4 and 12) ask whether a piece is done through check.
 */
package org.tordelor.torrent.libtorrent

class SessionPieceStates(private val session: TorrentSession) : PieceStateMap {
    override fun isComplete(piece: Int): Boolean = isTracked(piece) && session.bitmap.hasPiece(piece)

    override fun isPending(piece: Int): Boolean = piece in session.requestedPieces && !isComplete(piece)

    override fun isTracked(piece: Int): Boolean = piece in session.fileLayout.firstPieceIndex()..session.fileLayout.lastPieceIndex()

    override fun pendingCount(): Int = session.requestedPieces.count { !isComplete(it) }

    /** True when the piece is done. */
    fun check(piece: Int): Boolean = isComplete(piece)
}
