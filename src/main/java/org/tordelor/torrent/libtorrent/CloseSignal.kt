/*
 * Signal that a session is closing. TorrentSession checks isClosed before cache and deadline
 * work.
 */
package org.tordelor.torrent.libtorrent

class CloseSignal {
    private val closed = java.util.concurrent.atomic.AtomicBoolean(false)

    fun close() {
        closed.set(true)
    }

    fun isClosed(): Boolean = closed.get()
}
