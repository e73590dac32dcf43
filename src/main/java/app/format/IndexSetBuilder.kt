/*
 * Serves three roles through the shared state and built fields. It collects integer keys into a
 * SparseBooleanArray and freezes them once into an IndexSet. As a ScrollConnection it passes
 * post-scroll and post-fling deltas to a PlaybackState, but only while built is true. It also
 * records a rebuffer start time that buildRebufferMessage consumes. Each method casts state to its
 * own role's type, so it only works on an instance created for that role.
 */
package app.format

import android.util.SparseBooleanArray
import app.player.TrackSelection
import app.util2.HelperUtils
import gesture.PlaybackState
import motion.FlingVelocity
import scrollinput.ScrollConnection

/**
 * Builds an [IndexSet] of integer keys. Depending on the constructor used, it instead forwards
 * post-scroll and post-fling deltas or formats rebuffer messages.
 */
class IndexSetBuilder :
    ScrollConnection {
    /**
     * A [SparseBooleanArray] of added keys, a [PlaybackState], or the rebuffer start time.
     */
    var state: Any?

    var built = false

    /**
     * Only this constructor gives add and build the SparseBooleanArray they cast state to.
     */
    constructor() {
        state = SparseBooleanArray()
    }

    /**
     * Here built serves both as the on switch for the scroll methods and as the seeking flag
     * printed in the rebuffer message.
     */
    constructor(built: Boolean, state: Any?) {
        this.built = built
        this.state = state
    }

    constructor(ignored: Int) {
        state = null
    }

    /**
     * Forwards the available scroll delta to the scroll state when enabled.
     *
     * @return The delta consumed, or zero when disabled or while scrolling.
     */
     override fun onPostScroll(
        source: Int,
        consumed: Long,
        available: Long,
    ): Long {
        // Returning zero leaves the whole available delta for the parent.
        if (!built) {
            return 0
        }
        val state = state as PlaybackState

        if (state.scrollState.isScrolling()) {
            return 0
        }
        // The delta is converted to an axis value and direction-adjusted before dispatch, then the
        // consumed amount goes back through the same reverseIfNeeded, so the returned offset uses
        // the caller's direction.
        val consumedDelta=
            state.reverseIfNeeded( state.scrollState.dispatchDelta(state.reverseIfNeeded(state.toAxisValue( available))))
        return state.toOffset(consumedDelta)
    }

    /**
     * Runs a fling with the available velocity when enabled.
     *
     * @return The difference between the available velocity and the one left after the fling.
     */
     override suspend fun onPostFling(
        consumed: Long,
        available: Long,
    ): FlingVelocity {
        return FlingVelocity(
            if (!built) 0L else {
                // Subtracting the velocity left after the fling from the available one reports the
                // part the fling used; when disabled, zero is reported.
                FlingVelocity.subtract( available,  (state as PlaybackState).fling( available).packed)
            }
        )
    }

    /**
     * Adds `key` to the set.
     *
     * @param key The key to add to the builder.
     */
    fun add(key: Int) {
        // Keys may only be added before build has run.
        HelperUtils.checkStateFlag(!built)
        (state as SparseBooleanArray).append(key, true)
    }

    /** Returns a new [IndexSet] containing the keys added to this builder. */
    fun build(): IndexSet {
        HelperUtils.checkStateFlag(!built)
        // Setting built before returning makes any later add or build fail the same check.
        built = true
        return IndexSet(state as SparseBooleanArray)
    }

    /**
     * Returns the rebuffer end message and clears the start time, or null if no rebuffer was
     * started.
     */
    fun buildRebufferMessage(
        nowMs: Long,
        event: app.player.TrackSelection,
        positionMs: Long,
    ): String?{
        val rebufferStartMs = state as Long?
        var result : String? = null
        // Without a start time there is nothing to report, so null is returned; for example, a
        // start at 1000 with nowMs 1500 gives durationMs=500.
        if (rebufferStartMs != null) {
            result =
                "Rebuffer end:" +
                    " durationMs=" +
                    (nowMs - rebufferStartMs) +
                    " outcome=" +
                    event.outcome +
                    " positionMs=" +
                    positionMs+
                    " seeking=" +
                    built
            // Clearing the start makes repeat calls return null until a new start is stored.
            state = null
        }
        return result
    }
}
