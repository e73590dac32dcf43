/*
 * Builds a one-line disk-write log summary from SessionCounters. Construction captures a baseline
 * from the current snapshot, and describe reports writes since then. It also reports the snapshot
 * age and the queued write size.
 */
package org.tordelor.torrent.libtorrent

/** Disk write activity summary for logging. */
class WriteStats (
    /** Source of the session counter values. */
    val counters: SessionCounters,
) {
    /**
     * Counter value in slot 16 of the snapshot present at construction, paired with
     * that snapshot's age. Null when there is no snapshot or the value is unset.
     */
    private val baseline: Pair<Long, Long>? =
        counters.snapshot?.let { p ->
            p.value[16].takeIf { it != Long.MIN_VALUE }
                ?.let { it to (counters.clock() - p.bits) }
        }
    /**
     * Without a baseline this is 0, so writtenSinceOpen then counts every block the counter
     * reports.
     */
    private val baseBlocksWritten: Long = baseline?.first ?: 0L

    /** One-line key=value summary for logging. */
    fun describe(): String {
        // Age in the clock's units since the current snapshot, or "-" when no snapshot exists.
        fun age() =
            counters.snapshot?.bits?.let { counters.clock() - it } ?: "-"

        // Integer division truncates, so 1536 bytes logs as 1.
        fun kb(field: CounterMetric) =
            (counters.bytesFor(field))?.let { it / 1024 } ?: "-"
        val blocksWritten = counters.bytesFor(CounterMetric.BlocksWritten)
        // Blocks are taken as 16 KiB each: 130 now against a baseline of 100 gives 30 × 16384 =
        // 491520. A missing counter, or one below the baseline, logs "-".
        val writtenSinceOpen =
            if (blocksWritten != null && blocksWritten >= baseBlocksWritten) {
                (blocksWritten - baseBlocksWritten) * 16 * 1024
            } else {
                "-"
            }
        val writtenAgeMs = age()
        val writeQueueKb =
            kb(CounterMetric.QueuedWriteBytes)
        // "cold" marks that no usable baseline existed at construction.
        val writtenBaseAgeMs = baseline?.second ?: "cold"
        return "writtenSinceOpen=$writtenSinceOpen writtenAgeMs=$writtenAgeMs writeQueueKb=$writeQueueKb writtenBaseAgeMs=$writtenBaseAgeMs"
    }

    companion object
}
