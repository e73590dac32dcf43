/*
 * What PlaybackPollingJob's loops read from TvPlayerState besides the player. Markers: the marked
 * spans of a title (ms ranges), whether their progress is reported (MarkerSetting) and the filter
 * that tells whether a position stands on one. ReadWatcher: the read-speed samples of the playing
 * data source (a baseline and a running value in µs; kind 2 reports the time lost once it passes
 * five seconds through onTooSlow). RebufferTracker: the stall in progress and the buffer seen at
 * the last check; decide hands a stall that goes on to the fallback controller (onStallEnded), which
 * may move playback to the next node.
 */
package app.player

import fallback.FallbackController
import fallback.FallbackDecision

fun interface MarkerSetting {
    fun isEnabled(): Boolean
}

class MarkerFilter {
    fun matches(markers: List<LongRange>, positionMs: Long): Boolean = markers.any { positionMs in it }
}

class MarkerMatcher(val filter: MarkerFilter = MarkerFilter())

class ReadSample(val baseline: Long, val value: Long)

class ReadSampleSource {
    @Volatile
    var sample: ReadSample? = null
}

class ReadWatchState {
    var lastSample: ReadSample? = null
    var accumulated = 0L
}

class ReadWatcher(
    val source: ReadSampleSource = ReadSampleSource(),
    val state: ReadWatchState = ReadWatchState(),
    var onTooSlow: (Long) -> Unit = {},
)

class RebufferTracker(private val controller: FallbackController) {
    /** Start of the stall in progress (the controller's), null while none is open. */
    val startedAt: Long? get() = controller.stallStartedAt
    var lastCheckAt: Long? = null
    var lastBuffered: Long? = null

    fun decide(nowMs: Long, index: Int, count: Int, stallStartMs: Long, ongoingSince: Long?, ongoingMs: Long): FallbackDecision =
        controller.onStallEnded(nowMs, index, count, stallStartMs, ongoingSince, ongoingMs)

    fun reset() {
        lastCheckAt = null
        lastBuffered = null
    }
}

class RebufferState(val tracker: RebufferTracker)
