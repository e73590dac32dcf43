/*
 * One peer as TorrentSession.peers lists it, read from a libtorrent peer_info.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.swig.peer_info

data class PeerSnapshot(val address: String, val downloadRate: Int, val uploadRate: Int, val progress: Float) {
    companion object {
        fun from(info: peer_info): PeerSnapshot = PeerSnapshot(
            info.ip.address().to_string() + ":" + info.ip.port(),
            info.down_speed,
            info.up_speed,
            info.progress,
        )
    }
}
