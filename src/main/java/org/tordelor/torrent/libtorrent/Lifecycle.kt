/*
 * The lifecycle of a session: once closed, TorrentSession stops logging memory lines and acting on
 * ticks.
 */
package org.tordelor.torrent.libtorrent

class Lifecycle {
    @Volatile private var closed = false

    fun close() {
        closed = true
    }

    fun isClosed(): Boolean = closed
}
