/*
 * Peer logging of a stream session. An instance is made for the peer diagnostics when peer
 * tracing is on; logPeers writes one log line of the session's peers on its poll (every fifth
 * poll).
 */
package policy

import nb.LogLevel
import org.tordelor.common.platform.Platform
import org.tordelor.torrent.libtorrent.PeerLogFormat

class PeerLog {
    companion object {
        fun logPeers(infoHash: String, peers: List<*>, sinceStartMs: Long, format: PeerLogFormat) {
            val line = "Peers: infoHash=$infoHash count=${peers.size} sinceStart=${sinceStartMs}ms $format " +
                peers.joinToString(" ")
            Platform.current().log(LogLevel.Info, "PeerLog", line, null)
        }
    }
}
