/*
 * The pool of cached pieces: leases taken by a window are released to it, and the whole pool is
 * released on releaseCache.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package org.tordelor.torrent.libtorrent

import holder.Binding

interface PiecePool {
    fun release(token: Binding, committed: Boolean)
    fun release(reason: String, pieces: Any)

    /** Leases [pieces] for a window being applied; the binding settles the lease through release. */
    fun reserve(pieces: List<Int>): Binding
}
