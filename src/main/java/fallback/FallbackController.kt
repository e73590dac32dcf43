/*
 * The per-playback fallback bookkeeping PlaybackListener keeps in queueItems.controller: how often
 * the token was refreshed and the same source re-prepared (and at what position), when the current
 * stall started, and, through app.audio.StallTracker, the stall history and the node switches
 * already made (fallback for an error, onStallEnded after a rebuffer).
 */
package fallback

import app.audio.HlsFallbackConfig
import app.audio.StallEvent
import app.audio.StallTracker

class FallbackController(config: HlsFallbackConfig = HlsFallbackConfig()) {
    val tracker = StallTracker(config)

    /** Token refreshes since the last ready state (PlaybackListener allows two). */
    var tokenRefreshes = 0

    /** Same-source re-prepares (at most three) and the position of the last one. */
    var sameSourceRetries = 0
    var lastRetryAt: Long? = null

    /** Start of the stall in progress (buffering while playback should run), else null. */
    var stallStartedAt: Long? = null

    val fallbackCount: Int get() = tracker.switchCount

    @Suppress("UNCHECKED_CAST")
    val stalls: ArrayDeque<StallEvent> get() = tracker.stalls as ArrayDeque<StallEvent>

    var started: Boolean
        get() = tracker.hasStarted
        set(value) { tracker.hasStarted = value }

    var startedAt: Long
        get() = tracker.windowStartMs
        set(value) { tracker.windowStartMs = value }

    /** Moves from node [index] at [nowMs]; the decision names node index + 1. */
    fun fallback(index: Int, nowMs: Long, reason: FallbackReason): FallbackDecision =
        tracker.recordSwitch(index, nowMs, reason)

    /** After a stall from [stallStartMs] ended at [nowMs] on node [index] of [count]. */
    fun onStallEnded(nowMs: Long, index: Int, count: Int, stallStartMs: Long, ongoingSince: Long?, ongoingMs: Long): FallbackDecision =
        tracker.decideSwitch(nowMs, index, count, stallStartMs, ongoingSince, ongoingMs)

    /** Keeps the tracker's view of the stall in progress in step with stallStartedAt. */
    fun refresh() {
        tracker.lastStallStartMs = stallStartedAt
    }
}
