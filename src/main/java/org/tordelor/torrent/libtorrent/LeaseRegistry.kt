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
}
