/*
 * The format PeerLog.logPeers writes the peers in, chosen by kind.
 */
package org.tordelor.torrent.libtorrent

class PeerLogFormat(val kind: Int) {
    override fun toString(): String = "format=$kind"
}
