/*
 * Throughput meter of a TorrentSession; the session ticks it with System.nanoTime().
 */
package org.tordelor.torrent.libtorrent

class ThroughputMeter {
    @Volatile var lastTickNanos: Long = 0L

    fun tick(nowNanos: Long) {
        lastTickNanos = nowNanos
    }
}
