/*
 * The native session's network sockets as a stream session sees them (SessionCoroutine's socket
 * refresh): after the device's network changed, refresh has libtorrent reopen its listen and
 * outgoing sockets, so peers are reached over the new network.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.SessionManager

class SocketState(private val manager: SessionManager) {
    /** The addresses libtorrent listens on now. */
    fun endpoints(): List<String> = manager.listenEndpoints()

    fun refresh() {
        if (manager.isRunning) manager.reopenNetworkSockets()
    }
}
