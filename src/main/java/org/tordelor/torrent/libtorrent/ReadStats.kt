/*
 * Read statistics of a TorrentSession, created empty at construction and reported by its memory
 * log line: the latency of reads and of memory-pool reads (count and percentiles since the last
 * report), the start times of the reads in flight in 8 slots (0 for a free slot, System.nanoTime()
 * otherwise), and when the last slow file open started (negative while none is recorded).
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.atomic.AtomicLongArray

class ReadStats {
    val reads = Latencies()
    val poolReads = Latencies()
    val inflightStarts = AtomicLongArray(8)
    @Volatile var slowOpenNs: Long = -1L

    /** Latencies recorded since the last snapshot; snapshot gives them and starts over (null when none). */
    class Latencies {
        val histogram = LatencyHistogram()

        fun snapshot(): SummaryStats? = histogram.snapshotAndReset()
    }
}
