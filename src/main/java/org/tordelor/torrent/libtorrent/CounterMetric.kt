/*
 * Session counters WriteStats logs through SessionCounters.bytesFor.
 */
package org.tordelor.torrent.libtorrent

enum class CounterMetric {
    BlocksWritten,
    QueuedWriteBytes,
}
