/*
 * Close state of a session. Readers and the prefetch check isClosed to stop once the session
 * is closed; TorrentSession hands closeState::isClosed to each SessionReader.
 */
package org.tordelor.torrent.libtorrent

class CloseState {
    val closed: java.util.concurrent.atomic.AtomicBoolean = java.util.concurrent.atomic.AtomicBoolean(false)

    fun isClosed(): Boolean = closed.get()
}
