/*
 * Collects PeerStats from a PeerRegistry on every status tick.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package org.tordelor.torrent.libtorrent

interface PeerStatsCollector {
    fun collect(registry: PeerRegistry): PeerStats
}
