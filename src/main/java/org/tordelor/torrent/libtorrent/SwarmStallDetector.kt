/*
 * Tells a TorrentSession's status tick whether the swarm has stalled; every tick reports the
 * current peer count to it.
 */
package org.tordelor.torrent.libtorrent

interface SwarmStallDetector {
    fun isStalled(): Boolean

    fun onPeers(peers: Int)
}
