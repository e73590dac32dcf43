/*
 * A one-line summary of the peers for TorrentSession's DHT log line.
 */
package org.tordelor.torrent.libtorrent

data class PeerSummary(val count: Int) {
    companion object {
        fun from(peers: Collection<*>): PeerSummary = PeerSummary(peers.size)
    }
}
