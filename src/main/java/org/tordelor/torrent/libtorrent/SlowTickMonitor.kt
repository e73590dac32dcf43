/*
 * Watches the duration of a stream session's status ticks (TorrentSession.runTickLoop): a tick
 * slower than slowMs gives a warning line with its timings, and in Playback the loop also gets a
 * cadence line when the gap between two tick ends strays far from the one-second period.
 */
package org.tordelor.torrent.libtorrent

class SlowTickMonitor(
    private val slowMs: Long = 500L,
    private val periodMs: Long = 1_000L,
) {
    private var lastEnd: Long = 0L

    /** The warning line for a slow tick; null for a tick within slowMs. */
    fun slowTick(tickMs: Long, timings: TickTimings): String? {
        if (tickMs < slowMs) return null
        return "Slow tick: tickMs=$tickMs statusMs=${timings.statusMs} releaseMs=${timings.releaseMs} " +
            "readMs=${timings.readMs} writeMs=${timings.writeMs} hashMs=${timings.hashMs} " +
            "resumeSaveMs=${timings.resumeSaveMs}"
    }

    /** The cadence line when the gap since the previous tick end exceeds the period plus slowMs. */
    @Synchronized
    fun cadence(tickEnd: Long, tickMs: Long): String? {
        val previous = lastEnd
        lastEnd = tickEnd
        if (previous == 0L) return null
        val gap = tickEnd - previous
        if (gap < periodMs + slowMs) return null
        return "Tick cadence: gapMs=$gap tickMs=$tickMs"
    }
}
