/*
 * The per-piece states of a session as its planning reads them: whether a piece is complete,
 * pending (requested and on its way) or tracked at all, and how many are pending. SessionAccessor
 * counts a window with it and passes the tracked protected pieces on to the plan.
 */
package org.tordelor.torrent.libtorrent

interface PieceStateMap {
    fun isComplete(piece: Int): Boolean

    fun isPending(piece: Int): Boolean

    fun isTracked(piece: Int): Boolean

    fun pendingCount(): Int
}
