/*
 * Per-piece deadline metric samples. TorrentSession removes a piece's sample when its deadline
 * is cleared or reset.
 */
package org.tordelor.torrent.libtorrent

class DeadlineMetrics {
    val samples: MutableMap<Int, Long> = java.util.concurrent.ConcurrentHashMap()
}
