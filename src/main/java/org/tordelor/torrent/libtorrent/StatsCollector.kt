/*
 * Marker type for the statistics collector a TorrentSession keeps. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface StatsCollector
