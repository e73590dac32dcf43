/*
 * Receives one line per peer event (peer address, event kind, reason). The stream session
 * (TorrentSession.onPeerEvent) is the sink and counts them for its swarm diagnostics.
 */
package org.tordelor.torrent.libtorrent

interface PeerEventSink {
    fun onPeerEvent(peer: String, kind: String, reason: String)
}
