/*
 * Latency of write flushes: a window of recent flush times (p50/p99 for the memory log) and the
 * start times, in ns, of flushes still open, one slot each (0 = free).
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.atomic.AtomicLongArray

class FlushLatency(
    slots: Int = 16,
) {
    val window: Window = Window()
    val openStarts: AtomicLongArray = AtomicLongArray(slots)

    /** The last 128 flush times in microseconds. */
    class Window {
        private val samples = LongArray(128)
        private var count = 0

        @Synchronized
        fun record(us: Long) {
            samples[count % samples.size] = us
            count += 1
        }

        /** Null until a flush has been recorded. */
        @Synchronized
        fun snapshot(): Snapshot? {
            val n = minOf(count, samples.size)
            if (n == 0) return null
            val sorted = samples.copyOf(n).also { it.sort() }
            return Snapshot(sorted[(n - 1) * 50 / 100], sorted[(n - 1) * 99 / 100])
        }
    }

    data class Snapshot(val p50: Long, val p99: Long)
}
