/*
 * Holds the latest sample of the native session's disk counters for the waits that poll it:
 * metricIndex turns a counter name into its index in the session stats (LazyValueProvider passes
 * ValueTransform kind 4, libtorrent's find_metric_idx), and clock gives the elapsed-realtime
 * milliseconds a sample is stamped with. waitUntilDrained reads snapshot: the queued write bytes
 * in slot 0 of values, and the bytes written so far.
 */
package org.tordelor.torrent.libtorrent

class PhaseRunner(
    val metricIndex: (Any?) -> Any?,
    val clock: () -> Any?,
) {
    /** One sample: counter values by slot (slot 0 is QueuedWriteBytes) and the bytes written. */
    class Snapshot(val values: LongArray, val bytesWritten: Long, val atMs: Long)

    /** The latest sample, or null before the first one. */
    @Volatile var snapshot: Snapshot? = null
}
