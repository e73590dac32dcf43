/*
 * Turns the measured download rate, the player's last buffered amount and the torrent's cache
 * limit into a wait before the next stream refresh. Callers update the mutable fields between
 * calls, and computeRefreshDelayMs reads only bytesPerSecond, lastSample and maxWaitMs together
 * with the status passed in.
 */
package app.content

import claims.ClaimState
import app.torrent2.DiskCacheLimit
import app.torrent2.MemoryCacheLimit
import app.torrent2.TorrentSession
import app.torrent2.TorrentStatus
import org.tordelor.torrent.libtorrent.TorrentInputStream2

/**
 * Plans the delay before the next stream refresh from the download rate
 * and the torrent's cache window.
 */
internal class StreamRefreshPlanner(val session: TorrentSession) {

    var lastSample: StartupPlayerSample? = null
    var lastCheckMs = 0L
    var lastRequestMs: Long? = null
    var maxWaitMs: Long? = null
    var lastSeenMs = 0L
    var bytesPerSecond: Long? = null
    var lastGeneration = -1L
    val recentValues = ArrayDeque<Long>()
    val recentPositions = TorrentInputStream2(2)
    val pendingSamples = ArrayDeque<StartupPlayerSample>()
    val pendingFailures = ArrayDeque<StreamRefreshFailure>()

    /** The newest entry of [recentValues], or null when it is empty. */
    fun latestValue(): Long? {
        // The emptiness check comes first because ArrayDeque.last throws on an empty deque.
        if (recentValues.isEmpty()) return null
        return recentValues.last()
    }

    /**
     * Milliseconds until the cache window is expected to drain at the current
     * rate, never above [maxWaitMs].
     */
    fun computeRefreshDelayMs(status: TorrentStatus): Long {
        var rate = bytesPerSecond
        val limit = status.cacheLimit
        val bufferedMs = lastSample?.bufferedMs ?: 0L
        val maxWaitMs = maxWaitMs
        val waitCapMs = if (maxWaitMs != null) {
            // A cap below one, including zero or negative, is raised to 1 ms, and no cap means no
            // limit.
            if (maxWaitMs < 1L) 1L else maxWaitMs
        } else {
            Long.MAX_VALUE
        }
        // A zero or negative rate counts as unknown and gets the fixed 10 s wait.
        if (rate != null && rate <= 0L) rate = null
        val delayMs: Long
        if (rate == null) {
            delayMs = 10_000L
        } else if (limit == null) {
            delayMs = 120_000L
        } else {
            val windowBytes = limit.windowBytes
            val bound = limit.bound
            val bytesLeft = when (bound) {
                is MemoryCacheLimit -> {
                    // The window shrinks by the margin clamped at zero and again by the margin
                    // plus 64 KiB, and the result is floored at zero.
                    val marginBytes = bound.pieceLengthBytes
                    (windowBytes - maxOf(marginBytes.toLong(), 0L) - (marginBytes.toLong() + 65_536))
                        .coerceAtLeast(0L)
                }
                is DiskCacheLimit -> {
                    // Unless the download stopped ahead and no claim is in progress, the disk case
                    // skips the estimate and returns 120 s or the cap.
                    if (!(limit.stoppedAhead && bound.claim != ClaimState.Claiming)) {
                        return minOf(120_000L, waitCapMs)
                    }
                    (windowBytes - 65_536).coerceAtLeast(0L)
                }
            }
            // With 7,934,464 bytes left at 1,000,000 B/s the wait is 7,934 ms, and 2,000 ms
            // buffered makes it 9,934 ms; a negative buffer adds nothing.
            val value = (bytesLeft.toDouble() * 1000 / rate + if (bufferedMs < 0L) 0L else bufferedMs).toLong()
            // Disk limits never wait under 10 s and memory limits never under 1 ms, and every case
            // stops at 120 s.
            delayMs = value.coerceIn(if (bound is DiskCacheLimit) 10_000L else 1L, 120_000L)
        }
        return minOf(delayMs, waitCapMs)
    }
}
