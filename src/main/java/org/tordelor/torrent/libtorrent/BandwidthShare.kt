/*
 * A session's share of the engine's bandwidth. TorrentSession creates it from the bandwidth
 * monitor of the LibTorrentSession that holds it.
 */
package org.tordelor.torrent.libtorrent

class BandwidthShare(
    val bandwidth: BandwidthMonitor,
)
