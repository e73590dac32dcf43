/*
 * Hands out leases and takes them back; TorrentSession releases a lease here after applying a
 * window, committed or not.
 */
package org.tordelor.torrent.libtorrent

class LeaseRegistry {
    private val leases = java.util.concurrent.ConcurrentHashMap.newKeySet<Any>()

    fun release(token: Any?, committed: Boolean) {
        if (token != null) leases.remove(token)
    }

    /** Registers a lease over [pieces] and hands back the token that settles it. */
    fun acquire(pieces: List<Int>): Any {
        val token = Token(pieces.toSet())
        leases.add(token)
        return token
    }

    /** Whether a lease not yet settled covers [piece]. */
    fun covers(piece: Int): Boolean = leases.any { (it as? Token)?.pieces?.contains(piece) == true }

    private class Token(val pieces: Set<Int>)
}
