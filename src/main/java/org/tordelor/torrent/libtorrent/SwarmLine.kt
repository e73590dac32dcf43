/*
 * One line of swarm figures for the diagnostics log, as TorrentStatusMapper reads them from a
 * torrent_status: peers and seeds, connections that are not yet peers, known candidates, the
 * payload rate and the byte totals (payload, redundant, failed).
 */
package org.tordelor.torrent.libtorrent

data class SwarmLine(
    val peers: Int,
    val seeds: Int,
    val halfOpen: Int,
    val connectCandidates: Int,
    val listPeers: Int,
    val downloadPayloadRate: Int,
    val totalPayloadDownload: Long,
    val totalRedundantBytes: Long,
    val totalFailedBytes: Long,
)
