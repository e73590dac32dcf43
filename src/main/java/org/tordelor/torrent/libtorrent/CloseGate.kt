/*
 * Gate that is shut once a session closes. forgetPiece and the stream checks in TorrentSession
 * ask isClosed before touching the handle.
 */
package org.tordelor.torrent.libtorrent

class CloseGate {
    val closed: java.util.concurrent.atomic.AtomicBoolean = java.util.concurrent.atomic.AtomicBoolean(false)

    fun isClosed(): Boolean = closed.get()
}
