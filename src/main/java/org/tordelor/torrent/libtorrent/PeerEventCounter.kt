/*
 * Watches the peers and payload of a session on every status tick. The Change it returns says
 * whether the first payload was seen on this tick (a) and whether the peers changed (b);
 * TorrentSession logs a line for each. The member names are the ones the callers use.
 */
package org.tordelor.torrent.libtorrent

class PeerEventCounter {
    class Change(private val firstPayload: Boolean, private val peersChanged: Boolean) {
        fun a(): Boolean = firstPayload
        fun b(): Boolean = peersChanged
    }

    // Peer event counts kept by TorrentSession.onPeerEvent under this counter's monitor.
    val eventCounts = HashMap<String, Int>()
    var connectEvents = 0
    var otherEvents = 0
    val perPeer = HashMap<String, Int>()
    var droppedPeers = 0
    var repeatPeers = 0

    private var payloadSeen = false
    private var lastPeers: Any? = null
    private var ticks = 0L

    @Synchronized
    fun a(peers: Any?, payload: Long): Change {
        val first = !payloadSeen && payload > 0L
        if (first) payloadSeen = true
        val changed = ticks > 0L && peers != lastPeers
        lastPeers = peers
        ticks++
        return Change(first, changed)
    }
}
