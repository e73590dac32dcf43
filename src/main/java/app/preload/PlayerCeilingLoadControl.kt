/*
 * Caps how many bytes each player may buffer at a per-media-item ceiling read from the item's tag,
 * on top of a wrapped load control that decides first. Every callback finds the timeline window
 * for the period, reads its PreloadRegistry and ceiling, and then lets the delegate's answer stand
 * or narrows it. shouldContinueLoading is the core: it measures allocated bytes against the
 * ceiling and then tries three ways to load past it, in order: a time-limited allowance, a lift
 * for a playing player that stands still, and a window quota asked from a storage client when the
 * player is nearly starving. Per-player state lives in concurrent maps that onStopped and
 * onReleased clear, and the ceilings of all players are summed into the shared allocator's target
 * size.
 */
package app.preload

import android.os.SystemClock
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.Timeline
import androidx.media3.common.util.Clock
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.Allocator
import androidx.media3.exoplayer.upstream.DefaultAllocator
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import app.torrent2.StorageHandle
import app.guard.ReferenceGuard as DebugHooks
import app.cache3.QueueSizes

/**
 * Delegates every LoadControl decision to the forwarder first; when targetBuffer is null, no
 * allocator target is ever set or trimmed.
 */
class PlayerCeilingLoadControl(
    val delegate: PlayerAnalyticsForwarder,
    config: BaseLoadControlConfig,
    private val targetBuffer: DefaultAllocator?,
) : LoadControl {

    /**
     * Used only by trimPool; every other timestamp here comes from SystemClock.elapsedRealtime.
     */
    private val clock: Clock = Clock.DEFAULT

    /**
     * Last ceiling and allowance seen for each player, summed by trimPool into the allocator's
     * target size.
     */
    private val playerBuffers = ConcurrentHashMap<PlayerId, PreloadPair>()
    /**
     * Players already warned about hitting the ceiling with under 500ms buffered, so the warning
     * is logged once per episode.
     */
    private val overCeilingPlayers: MutableSet<PlayerId> = ConcurrentHashMap.newKeySet<PlayerId>()
    /**
     * Stand-still trackers: the position where the player sat at the ceiling, when that was first
     * seen, and when the lift happened (TIME_UNSET while not lifted).
     */
    private val liftedPlayers = ConcurrentHashMap<PlayerId, TimeRange>()

    /**
     * Position each player had on entering its current period, with a flag that turns true once
     * the position changes.
     */
    private val standingPlayers = ConcurrentHashMap<PlayerId, PeriodPosition>()

    /**
     * Window quota state per player, bound to one period and one storage client.
     */
    private val windows = ConcurrentHashMap<PlayerId, PlayerPeriodState>()

    override fun onReleased(playerId: PlayerId) {
        playerBuffers.remove(playerId)
        standingPlayers.remove(playerId)
        overCeilingPlayers.remove(playerId)
        // The timer is stopped before the reset so the client is flushed and its growth recorded
        // before resetWindow releases it.
        windows.remove(playerId)?.let { state ->
            stopWindowTimer(state, (delegate.getAllocator(playerId) as TrackedAllocator).usage.getAllocatedBytes())
            resetNotReadyWindow(state)
        }
        // Logs the lift's end only if the player had a lifted ceiling.
        restoreCeiling(playerId, "released", C.TIME_UNSET)
        delegate.onReleased(playerId)
    }

    override fun onTracksSelected(
        info: LoadControl.Parameters,
        trackGroups: TrackGroupArray,
        trackSelections: Array<ExoTrackSelection?>,
    ) {
        val playerId = info.playerId
        // The allocator must be a TrackedAllocator, or this cast throws.
        val stats = (delegate.getAllocator(playerId) as TrackedAllocator).usage.getQueueCount()
        val window = getWindowForPeriod(info.timeline, info.mediaPeriodId)
        val registry = getCeilingState(window)
        // Without a registry on the media item, nothing is reported and only the delegate sees the
        // selection.
        if (registry != null) {
            registry.secondary(
                QueueSizes(trackGroups.length, stats)
            )
        }
        delegate.onTracksSelected(info, trackGroups, trackSelections)
    }

    override fun onPrepared(playerId: PlayerId) {
        delegate.onPrepared(playerId)
    }

    override fun getBackBufferDurationUs(playerId: PlayerId): Long {
        // Goes straight to the wrapped control with the remapped id, bypassing the forwarder's own
        // override.
        return delegate.delegate.getBackBufferDurationUs(delegate.remapPlayerId(playerId))
    }

    // media3 1.8.0 asks without a player id: its preload sources run as PlayerId.UNSET.
    override fun shouldContinuePreloading(
        timeline: Timeline,
        mediaPeriodId: MediaPeriodId,
        bufferedDurationUs: Long,
    ): Boolean = shouldContinuePreloading(PlayerId.UNSET, timeline, mediaPeriodId, bufferedDurationUs)

    fun shouldContinuePreloading(
        playerId: PlayerId,
        timeline: Timeline,
        mediaPeriodId: MediaPeriodId,
        bufferedDurationUs: Long,
    ): Boolean {
        if (
            !delegate.shouldContinuePreloading(playerId, timeline, mediaPeriodId, bufferedDurationUs)
        ) {
            return false
        }

        val window = getWindowForPeriod(timeline, mediaPeriodId)
        val ceiling = getQuotaMark(window, getCeilingState(window))
        if (ceiling != null) {
            // Preloading stops once allocated bytes reach the ceiling, even if the delegate would
            // keep going.
            if ((delegate.getAllocator(playerId) as TrackedAllocator).usage.getAllocatedBytes() >= ceiling) {
                return false
            }
        }

        return true
    }

    override fun retainBackBufferFromKeyframe(playerId: PlayerId): Boolean {
        delegate.remapPlayerId(playerId)
        return false
    }

    /**
     * A player whose bytes are capped may never reach the delegate's duration target, so reaching
     * the ceiling also counts as ready to start.
     */
    override fun shouldStartPlayback(info: LoadControl.Parameters): Boolean {
        if (delegate.delegate.shouldStartPlayback(delegate.remapEvent(info))) {
            return true
        }

        val window = getWindowForPeriod(info.timeline, info.mediaPeriodId)
        val preload = getCeilingState(window)
        val ceiling = getQuotaMark(window, preload)

        if (ceiling != null) {
            // A null ceiling is passed so this read never marks an allowance finished.
            val bufferedBytes = getBufferedBytes(info.playerId, info.mediaPeriodId, preload, null)
            if (bufferedBytes >= ceiling) {
                return true
            }
        }

        return false
    }

    override fun onStopped(playerId: PlayerId) {
        // Unlike onReleased, lifted trackers and the over-ceiling warning state survive a stop.
        playerBuffers.remove(playerId)
        standingPlayers.remove(playerId)
        windows.remove(playerId)?.let { state ->
            stopWindowTimer(state, (delegate.getAllocator(playerId) as TrackedAllocator).usage.getAllocatedBytes())
            resetNotReadyWindow(state)
        }
        delegate.onStopped(playerId)
    }

    fun getAllocator(playerId: PlayerId): Allocator {
        return delegate.getAllocator(playerId)
    }

    override fun getAllocator(): Allocator = delegate.getAllocator()

    /**
     * Returns the delegate's answer, turned to false only when the ceiling holds and neither the
     * stand-still lift nor the window quota lets loading go on.
     */
    override fun shouldContinueLoading(info: LoadControl.Parameters): Boolean {
        val rawAvailable = delegate.shouldContinueLoading(info)
        val playerId = info.playerId
        val stats = info.playbackPositionUs
        val periodId = info.mediaPeriodId

        // Remember whether the player has moved since it entered the current period.
        val existing = standingPlayers[playerId]
        if (existing == null || existing.periodId != periodId) {
            standingPlayers[playerId] = PeriodPosition(periodId, stats, false)
        } else if (!existing.isPlaceholder && existing.positionUs != stats) {
            standingPlayers[playerId] = PeriodPosition(
                existing.periodId,
                existing.positionUs,
                true,
            )
        }

        val window = getWindowForPeriod(info.timeline, info.mediaPeriodId)
        val preload = getCeilingState(window)
        val ceiling = getQuotaMark(window, preload)
        // Only the PlayerId.UNSET player with a registry uses the registry's current allowance; every
        // other player is held to the bare ceiling.
        val allowance = if (
            info.playerId === PlayerId.UNSET && preload != null
        ) {
            preload.currentPreload
        } else {
            null
        }
        // The time is read only when an allowance exists, because only the allowance checks use
        // it.
        val now = if (allowance != null) SystemClock.elapsedRealtime() else 0L

        playerBuffers[info.playerId] = PreloadPair(ceiling, allowance)
        if (allowance != null) {
            // The allowance gets trimPool so the shared allocator can be trimmed again when the
            // allowance releases its reserve.
            val trimCallback = ::trimPool
            synchronized(allowance) {
                allowance.releaseCallback = trimCallback
            }
        }
        // Runs after the map update so the new ceiling or allowance is already in the sum.
        trimPool()

        val bufferedUs = getBufferedBytes(info.playerId, info.mediaPeriodId, preload, ceiling)
        // The ceiling holds unless the allowance still lets the player load beyond it.
        val ceilingReached = rawAvailable && ceiling != null && bufferedUs >= ceiling &&
            (allowance == null || synchronized(allowance) {
                // The allowance keeps loading open only while it is open, its limit time is still
                // ahead and bytes sit between the ceiling and the reserve it grants now; the first
                // use stamps the time into playbackPosition.
                if (
                    allowance.open &&
                    now < allowance.getEffectiveLimit() &&
                    bufferedUs >= ceiling &&
                    bufferedUs < allowance.reserveBytes(ceiling, now)
                ) {
                    allowance.extraStep = true
                    if (allowance.playbackPosition == null) {
                        allowance.playbackPosition = now
                    }
                    false
                } else {
                    true
                }
            })

        // A playing player that stands still at the ceiling gets the ceiling lifted.
        val windowPlankLift = if (ceilingReached) {
            if (info.playWhenReady) {
                val liftNow = SystemClock.elapsedRealtime()
                val liftedPlayer = liftedPlayers[playerId]
                // A tracker from a different position is dropped, so the 500ms stand-still count
                // starts again whenever playback moves.
                if (liftedPlayer == null || liftedPlayer.startUs != info.playbackPositionUs) {
                    restoreCeiling(playerId, "moved", info.playbackPositionUs)
                }
                val tracker = liftedPlayers.getOrPut(playerId) {
                    TimeRange(info.playbackPositionUs, liftNow)
                }
                // Once lifted, the lift holds until restoreCeiling removes the tracker.
                if (tracker.lastTimeUs != C.TIME_UNSET) {
                    true
                } else {
                    val standing = standingPlayers[info.playerId]
                    // Lifts at once when nothing is buffered, the player is not rebuffering and
                    // has not moved since entering this same period.
                    if (
                        info.bufferedDurationUs == 0L &&
                        !info.rebuffering &&
                        standing != null &&
                        !standing.isPlaceholder &&
                        standing.periodId == info.mediaPeriodId
                    ) {
                        true
                    } else if (liftNow - tracker.endUs < 500L) {
                        false
                    } else {
                        true
                    }
                }
            } else {
                // A paused player never gets a lift, and any lift it had ends here.
                restoreCeiling(info.playerId, "paused", info.playbackPositionUs)
                false
            }
        } else {
            false
        }

        if (windowPlankLift) {
            val tracker = liftedPlayers[info.playerId]
            if (tracker != null) {
                // Keeps the peak byte count reached while lifted, reported when the ceiling is
                // restored.
                tracker.position = max(tracker.position, bufferedUs)
                if (tracker.lastTimeUs == C.TIME_UNSET) {
                    // Stamped only on the first lifted call, so stuckMs measures the time from
                    // first seeing the stand-still to the lift.
                    tracker.lastTimeUs = SystemClock.elapsedRealtime()
                    Log.w(
                        TAG,
                        "Player buffer ceiling lifted for a player standing still" +
                            " player=${info.playerId.name}" +
                            " stuckMs=${tracker.lastTimeUs - tracker.endUs}" +
                            " bytes=$bufferedUs positionUs=${info.playbackPositionUs}",
                    )
                }
            }
        } else if (!rawAvailable) {
            // The delegate stopped loading on its own, so any lift ends.
            restoreCeiling(info.playerId, "target", info.playbackPositionUs)
        } else if (!ceilingReached) {
            restoreCeiling(info.playerId, "below", info.playbackPositionUs)
        }

        val buffered = info.rebuffering
        val period = info.mediaPeriodId
        val timed = windows[playerId]
        // Any growth since the last quota grant is recorded before the window logic runs again.
        timed?.let { stopWindowTimer(it, bufferedUs) }

        // Window quota: lets a nearly starving player load past the ceiling.
        val window2 = if (preload != null && ceiling != null && info.playWhenReady) run {
            var state = timed
            // A new period or a first call builds fresh state; the old state's window is reset and
            // its client released first.
            if (state == null || state.periodId != period) {
                state?.let { resetNotReadyWindow(it) }
                val playerId2 = playerId
                val ceiling2 = ceiling
                // Without a pool client, the quota source is the room left under the ceiling at
                // the moment it is asked.
                val headroom = {
                    ceiling2 - (delegate.getAllocator(playerId2) as TrackedAllocator).usage.getAllocatedBytes()
                }
                val poolClient = preload.findClient(period)
                // When the registry has sessions but none matches this period, the state gets no
                // client and the quota path returns false.
                val clientBinding = if (preload.sessionsByKey.isEmpty() || poolClient != null) {
                    val source = if (poolClient != null) ClientQuotaSource(poolClient, preload) else headroom
                    preload.primary(source)?.let { dataSource ->
                        AllowanceDataSource(preload, dataSource, poolClient).also {
                            preload.clients.add(it)
                        }
                    }
                } else {
                    null
                }
                state = PlayerPeriodState(playerId, period, clientBinding)
                windows[playerId] = state
            }
            val state2: PlayerPeriodState = state
            val client: StorageHandle = state2.client ?: return@run false

            val observedUs = SystemClock.elapsedRealtime()
            val accessBytes = info.bufferedDurationUs

            // A rebuffer while a request is outstanding is remembered for the outcome log.
            if (state2.lastReportedUs != Long.MIN_VALUE && buffered) {
                state2.prepared = true
            }

            // A window open for 3000ms since its request or grant is dropped as not-ready.
            if (state2.durationUs > 0 && observedUs - state2.requestedPositionUs >= 3000L) {
                resetWindow(observedUs, accessBytes, "not-ready", state2)
            }

            // When lifted or stopped by the delegate, no new quota is asked; an outstanding
            // request whose backoff has passed is only polled for its outcome.
            if (windowPlankLift || !rawAvailable) {
                if (state2.lastReportedUs != Long.MIN_VALUE && observedUs >= state2.lastPositionUs) {
                    val pos = client.readAhead(state2.durationUs)
                    state2.startPositionUs = pos
                    state2.endPositionUs = pos
                    // The grant is compared with the bytes needed at request time, stored in
                    // totalBytes.
                    if (pos >= state2.totalBytes) {
                        logWindowQuota(observedUs, accessBytes, if (state2.prepared) "rebuffer" else "saved", state2)
                    } else if (pos > 0) {
                        resetWindow(observedUs, accessBytes, "short", state2)
                        state2.lastPositionUs = observedUs + 3000L
                    } else {
                        scheduleRetry(state2, client, observedUs, accessBytes)
                    }
                }
                return@run false
            }

            // Asks for at least half the ceiling capped at 4194304 and floored at 131072, plus
            // 65536, and never less than the largest growth seen after an earlier grant; a 2000000
            // ceiling gives 1065536.
            val defaultGap = maxOf(maxOf(131072L, minOf(ceiling / 2, 4194304L)) + 65536L, state2.bufferedUs)
            val overCeiling = bufferedUs - ceiling
            // Bytes already over the ceiling are added: with 2100000 bytes against a 2000000
            // ceiling and that gap, l2 is 1165536.
            val l2 = (if (overCeiling < 0L) 0L else overCeiling) + defaultGap
            // Starving means under 500000 of bufferedDurationUs while the bytes are at or above
            // the ceiling.
            val leftEnough = accessBytes < 500000L && bufferedUs >= ceiling
            val requested = state2.durationUs
            val windowOpen = requested > 0L
            // Goes on only when starving, or when an open window has been granted less than l2 and
            // is still being chased.
            if (!leftEnough && (!windowOpen || state2.startPositionUs >= l2)) {
                return@run false
            }
            // A larger need clears the backoff of an open window so it asks again now, or starts
            // the not-ready timer of a new one; the window size becomes ceiling plus l2.
            if (requested < l2) {
                if (windowOpen) {
                    state2.lastPositionUs = Long.MIN_VALUE
                } else {
                    state2.requestedPositionUs = observedUs
                }
                state2.durationUs = ceiling + l2
            }
            // A short grant waits out its backoff before asking again.
            if (state2.startPositionUs < l2 && observedUs < state2.lastPositionUs) {
                return@run false
            }
            // The first request records its time, buffered duration, needed bytes and rebuffer
            // state for the outcome log.
            if (!windowOpen) {
                state2.lastReportedUs = observedUs
                state2.loadedBytes = accessBytes
                state2.totalBytes = l2
                state2.prepared = buffered
            }
            val startPositionUs = client.readAhead(state2.durationUs)
            state2.startPositionUs = startPositionUs
            state2.endPositionUs = startPositionUs
            if (state2.startPositionUs >= state2.totalBytes) {
                logWindowQuota(observedUs, accessBytes, if (state2.prepared) "rebuffer" else "saved", state2)
            }
            when {
                // A partial grant is given back and the next request waits 3000ms.
                state2.startPositionUs in 1 until l2 -> {
                    resetWindow(observedUs, accessBytes, "short", state2)
                    state2.lastPositionUs = observedUs + 3000L
                    false
                }
                // Nothing granted: scheduleRetry decides between a short and a long wait.
                state2.startPositionUs < l2 -> {
                    scheduleRetry(state2, client, observedUs, accessBytes)
                    false
                }
                // A full grant lets loading continue only while the player is still starving.
                leftEnough -> {
                    client.resume()
                    // Bytes at grant time, so stopWindowTimer can later measure how far loading
                    // went under this grant; the time restarts the 3000ms not-ready timer.
                    state2.pendingSeekUs = bufferedUs
                    state2.requestedPositionUs = observedUs
                    // Logged once per window; resetWindow clears the flag.
                    if (!state2.released) {
                        state2.released = true
                        Log.i(
                            TAG,
                            "Player buffer loads past its ceiling from the window quota" +
                                " player=${info.playerId.name}" +
                                " bufferedUs=$accessBytes" +
                                " bytes=$bufferedUs ceiling=$ceiling" +
                                " quota=${state2.startPositionUs}",
                        )
                    }
                    true
                }
                else -> false
            }
        } else {
            // With no ceiling, no registry or a paused player, any open window is dropped.
            timed?.let { resetNotReadyWindow(it) }
            false
        }

        // True when this control, not the delegate, is what stops loading.
        val granted = ceilingReached && !windowPlankLift && !window2
        if (granted && info.bufferedDurationUs < 500000L) {
            // Set.add is true only for the first call of an episode, so the warning is not
            // repeated until the condition ends.
            if (overCeilingPlayers.add(info.playerId)) {
                val state = windows[info.playerId]
                Log.w(
                    TAG,
                    "Player buffer ceiling reached with less than 500ms of buffered media data" +
                        " player=${info.playerId.name}" +
                        " bufferedUs=${info.bufferedDurationUs}" +
                        " bytes=$bufferedUs ceiling=$ceiling" +
                        " quota=${state?.endPositionUs ?: 0L}",
                )
            }
        } else {
            overCeilingPlayers.remove(info.playerId)
        }

        // Only the PlayerId.UNSET player reports why its loading stopped, with a limit never above
        // 67108864.
        if (info.playerId === PlayerId.UNSET) {
            if (!rawAvailable) {
                preload?.reportStop(bufferedUs, 67108864L, "byteGate")
            } else if (granted) {
                // Never null here, because granted requires ceilingReached, which needs a ceiling.
                val value = ceiling ?: error("Required value was null.")
                val proposed = allowance?.reserveBytes(value, now) ?: value
                // A byte count of 67108864 or more wins over an allowance that would reserve more
                // than the ceiling.
                val reason = when {
                    bufferedUs >= 67108864L -> "byteGate"
                    proposed > value -> "allowance"
                    else -> "ceiling"
                }
                preload?.reportStop(bufferedUs, minOf(proposed, 67108864L), reason)
            }
        }

        if (DebugHooks.hasHandler() && preload != null) {
            if (DebugHooks.handler.get() != null) {
                throw ClassCastException()
            }
        }

        return rawAvailable && !granted
    }

    /**
     * Returns the allocator's byte count, except when the registry's allowance is accepted and
     * handed to this period's client; then the client player's bytes are used.
     */
    private fun getBufferedBytes(
        playerId: PlayerId,
        mediaPeriodId: MediaPeriodId,
        preload: PreloadRegistry?,
        ceiling: Long?,
    ): Long {
        if (
            playerId === PlayerId.UNSET ||
            preload == null
        ) {
            return (delegate.getAllocator(playerId) as TrackedAllocator).usage.getAllocatedBytes()
        }
        val allowance = preload.currentPreload
        val bytes = if (allowance == null) {
            null
        } else {
            val client = preload.findClient(mediaPeriodId)
            if (client == null) {
                null
            } else {
                synchronized(allowance) {
                    if (!allowance.accepted ||
                        allowance.handoverAllowance !== client
                    ) null
                    else client.player.getAllocatedBytes()
                        .also { buffered ->
                            if (ceiling != null && buffered <= ceiling) {
                                allowance.finished = true
                            }
                        }
                }
            }
        }
        return bytes ?: (delegate.getAllocator(playerId) as TrackedAllocator).usage.getAllocatedBytes()
    }

    /**
     * Always drops the tracker, but logs only a tracker that had actually been lifted.
     */
    private fun restoreCeiling(
        playerId: PlayerId,
        reason: String,
        positionUs: Long,
    ) {
        val tracker = liftedPlayers.remove(playerId) ?: return
        if (tracker.lastTimeUs == C.TIME_UNSET) {
            return
        }
        val bufferedBytes = (delegate.getAllocator(playerId) as TrackedAllocator).usage.getAllocatedBytes()
        Log.w(
            TAG,
            "Player buffer ceiling restored after a lift" +
                " player=${playerId.name}" +
                " by=${if (positionUs != C.TIME_UNSET && positionUs != tracker.startUs) "moved" else reason}" +
                " liftedMs=${SystemClock.elapsedRealtime() - tracker.lastTimeUs}" +
                " bytes=$bufferedBytes peakBytes=${max(tracker.position, bufferedBytes)}" +
                " positionUs=$positionUs",
        )
    }

    /**
     * Does nothing unless a grant is running (pendingSeekUs at or above zero); otherwise keeps the
     * largest byte growth since the grant, ends the grant and flushes the client.
     */
    private fun stopWindowTimer(
        state: PlayerPeriodState,
        timedPlayback: Long,
    ) {
        if (state.pendingSeekUs < 0) {
            return
        }
        state.bufferedUs = max(
            state.bufferedUs,
            maxOf(state.bufferedUs, timedPlayback - state.pendingSeekUs),
        )
        state.pendingSeekUs = -1
        state.client?.flush()
    }

    private fun resetNotReadyWindow(state: PlayerPeriodState) {
        resetWindow(SystemClock.elapsedRealtime(), null, "not-ready", state)
    }

    /**
     * Logs the outcome of an outstanding quota request once, then clears lastReportedUs so later
     * calls stay silent until a new request.
     */
    private fun logWindowQuota(
        nowUs: Long,
        bufferedBytes: Long?,
        reason: String,
        state: PlayerPeriodState,
    ) {
        val value = bufferedBytes ?: "-"
        if (
            state.lastReportedUs == Long.MIN_VALUE
        ) {
            return
        }
        Log.i(
            TAG,
            "Player buffer window quota asked for when starving" +
                " player=${state.playerId.name}" +
                " waitedMs=${nowUs - state.lastReportedUs}" +
                " askedBufferedUs=${state.loadedBytes}" +
                " bufferedUs=$value" +
                " outcome=$reason rebuffered=${state.prepared}",
        )
        state.lastReportedUs = Long.MIN_VALUE
    }

    private fun scheduleRetry(
        state: PlayerPeriodState,
        client: StorageHandle,
        nowUs: Long,
        bufferedBytes: Long,
    ) {
        // A client still showing a position gets a quick 200ms retry; otherwise the request counts
        // as refused and waits 3000ms.
        if (client.getPosition() > 0) {
            state.lastPositionUs = nowUs + 200L
            return
        }
        resetWindow(nowUs, bufferedBytes, "refused", state)
        state.lastPositionUs = nowUs + 3000L
    }

    /**
     * Logs any outstanding request's outcome, closes the window, clears the backoff and the grant
     * log flag, and releases the client; with no window and no grant it does nothing.
     */
    private fun resetWindow(
        nowUs: Long,
        bufferedBytes: Long?,
        reason: String,
        state: PlayerPeriodState,
    ) {
        if (state.durationUs == 0L && state.startPositionUs == 0L) {
            return
        }
        logWindowQuota(nowUs, bufferedBytes, reason, state)
        state.durationUs = 0
        state.startPositionUs = 0
        state.lastPositionUs = Long.MIN_VALUE
        state.released = false
        state.client?.release()
    }

    /**
     * Sets the shared allocator's target to the sum of every player's ceiling or allowance
     * reserve, clamped to Int.MAX_VALUE, then trims it.
     */
    private fun trimPool() {
        val targetBufferBytes = this@PlayerCeilingLoadControl.targetBuffer ?: return
        synchronized(targetBufferBytes) {
            var sum = 0L
            for (entry in playerBuffers.values) {
                // A single player without a ceiling ends the whole pass, so the target and trim
                // stay untouched.
                val ceiling = entry.ceiling ?: return
                val allowance = entry.allowance
                sum += if (allowance == null) ceiling else allowance.reserveBytes(ceiling, clock.elapsedRealtime())
            }
            targetBufferBytes.setTargetBufferSize(
                (if (sum > Int.MAX_VALUE.toLong()) Int.MAX_VALUE.toLong() else sum).toInt(),
            )
            targetBufferBytes.trim()
        }
    }

    /**
     * Sums the players' ceilings into the shared allocator's target again, after a ceiling or an
     * allowance changed outside a load callback (ReceiverInvoker2 kind 20).
     */
    fun reevaluate() {
        trimPool()
    }

    companion object {
        private const val TAG = "CeilingLoadControl"

        /**
         * Null means no ceiling: no window, an unset window.durationUs, no registry, or a null value stored
         * in the registry's mainScope.
         */
        private fun getQuotaMark(
            window: Timeline.Window?,
            preload: PreloadRegistry?,
        ): Long? {
            if (window == null || window.durationUs == C.TIME_UNSET || preload == null) {
                return null
            }
            return preload.mainScope.get() as Long?
        }

        private fun getWindowForPeriod(
            timeline: Timeline,
            mediaPeriodId: MediaPeriodId,
        ): Timeline.Window? {
            // A period missing from the timeline gives no window, and so no ceiling.
            val index = timeline.getIndexOfPeriod(mediaPeriodId.periodUid)
            if (index == -1) {
                return null
            }
            val period = timeline.getPeriod(index, Timeline.Period(), false)
            return timeline.getWindow(period.windowIndex, Timeline.Window(), 0L)
        }

        /**
         * The registry travels as the media item's local configuration tag; any other tag type
         * gives null.
         */
        private fun getCeilingState(window: Timeline.Window?): PreloadRegistry? {
            return window?.mediaItem
                ?.localConfiguration?.tag as? PreloadRegistry
        }
    }
}
