/*
 * Bytes set aside for one owner in a cache ledger. resize asks for a new size and hands back a
 * token for the change, which the releaser then settles: committed when the window built on the
 * new size was applied, not committed otherwise. HybridWindowScheduler resizes its owner's
 * reservation to the pieces the target has reserved; PieceTask takes one for a storage read.
 */
package org.tordelor.torrent.libtorrent

interface Reservation {
    val reservedBytes: Long

    val releaser: Releaser

    /** The token for the change, or null when no change was made. */
    fun resize(bytes: Long): Any?

    fun interface Releaser {
        fun release(token: Any, committed: Boolean)
    }
}
