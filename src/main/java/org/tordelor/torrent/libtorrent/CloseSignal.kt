/*
 * Signal that a session is closing. TorrentSession checks isClosed before cache and deadline
 * work.
 */
package org.tordelor.torrent.libtorrent

class CloseSignal {
    val closed: java.util.concurrent.atomic.AtomicBoolean = java.util.concurrent.atomic.AtomicBoolean(false)

    fun isClosed(): Boolean = closed.get()
}
