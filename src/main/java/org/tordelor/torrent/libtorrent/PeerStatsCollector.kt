/*
 * Collects PeerStats from a PeerRegistry on every status tick.
 */
package org.tordelor.torrent.libtorrent

interface PeerStatsCollector {
    fun collect(registry: PeerRegistry): PeerStats
}
