/*
 * A one-way flag that a waiter polls: LibTorrentSession sets done when the cache_flushed_alert of
 * the waiter's torrent arrives (see PendingPeerRegistry).
 */
package org.tordelor.torrent.libtorrent

class CompletionSignal {
    @Volatile
    var done: Boolean = false

    fun complete() {
        done = true
    }
}
