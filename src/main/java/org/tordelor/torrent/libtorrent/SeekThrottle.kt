/*
 * Throttles a TorrentSession's seeks. A seek at least minIntervalMs after the last one runs now; a
 * seek sooner runs later, after the rest of the interval; a further seek while one waits is dropped.
 * The delayed seek calls decide again when it comes back.
 */
package org.tordelor.torrent.libtorrent

sealed interface SeekDecision

class SeekThrottle(private val minIntervalMs: Long) {
    private var lastAt = Long.MIN_VALUE
    private var waiting = false

    fun decide(nowMs: Long, offset: Long): SeekDecision {
        val elapsed = if (lastAt == Long.MIN_VALUE) Long.MAX_VALUE else nowMs - lastAt
        if (elapsed >= minIntervalMs) {
            lastAt = nowMs
            waiting = false
            return SeekNow(offset)
        }
        if (!waiting) {
            waiting = true
            return SeekLater(offset, minIntervalMs - elapsed)
        }
        return SeekDropped
    }
}
