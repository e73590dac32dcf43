/*
 * Session counter values of the engine as WriteStats reads them: the current snapshot (values by
 * slot, with the clock time in bits), the clock, and one counter's value. TorrentSession keeps one.
 */
package org.tordelor.torrent.libtorrent

interface SessionCounters {
    val snapshot: Snapshot?

    fun clock(): Long

    fun bytesFor(metric: CounterMetric): Long?

    class Snapshot(val value: LongArray, val bits: Long)
}
