/*
 * Decides on each call whether the node must be reloaded into the ExoPlayer, which of its URLs to
 * play and from what position. State is shared through the controller's loadState, position lock
 * and resume snapshot: these are read first and written at the end, so the next call can take the
 * fast exit. When the URL list changed for the same content and no shared position or return is in
 * effect, the source is handed over through swapToNode with a preload, moving to later URLs on
 * retryable failures; otherwise the source is set directly. The generation counter is bumped on
 * every real load, so a swap that finishes after a newer load is discarded.
 */
package app.player

import android.util.Log
import androidx.media3.exoplayer.ExoPlayer
import config.RetryConfig
import kotlinx.coroutines.delay
import preload.DefaultSwapPolicy
import preload.SwapFailure
import preload.SwapResult
import preload.SwapSuccess
import preload.SwapTracker
import resume.PendingResume
import stream.StreamNode
import swap.swapToNode
import tags.NodeTag

/**
 * Loads [node] into [player]. When the node list changes for the same owner, the current
 * position is carried over through a preload swap, falling back to the next node on failure.
 */
internal class NodePlaybackLoader(
    private val node: StreamNode?,
    private val controller: TvPlayerController,
    private val durationMs: Long,
    private val player: ExoPlayer,
    private val indicatorController: SourceFactory,
    private val ownerId: Any?
) {
    /**
     * Suspends during the 500 ms wait and the swap, so after each suspension it rechecks
     * isReleased and, for a swap, the generation, owner and activeId before applying anything.
     */
    suspend operator fun invoke() {
        val c = controller
        val gls = c.loadState
        val ppi = c.nodeIndex
        val lss = c.positionLock
        val n = node

        /* ============================================================
           1️⃣ FAST EXIT — NO RELOAD NEEDED
        ============================================================ */
        if (n != null &&
            n === gls.loadedNode &&
            !gls.spoofed &&
            durationMs == gls.loadedDurationMs &&
            ppi.d() == gls.loadedIndex
        ) {
            // The same node instance, duration and ppi.d() value with spoofed clear means the
            // player already holds this load, so nothing is touched.
            return
        }

        /* ============================================================
           2️⃣ SNAPSHOT STATE
        ============================================================ */
        val wasSpoofed = gls.spoofed
        // wasSpoofed keeps the earlier flag for the check at node resolution; the swap branch sets
        // it again and clears it only on success.
        gls.spoofed = false

        val switch = gls.pendingSwitch
        if (switch != null) {
            // A lock parked at Long.MAX_VALUE is dropped
            val locked = lss.position.positionFor(c.currentOwner.value)
            // Only a lock parked at Long.MAX_VALUE for the current owner is cleared; any other
            // locked value stays.
            if (locked == Long.MAX_VALUE) {
                lss.position.positionMs = null
            }

            if (switch.h) (player as a4.i_2).e()
        }

        // Earlier pending work is dropped before a new load starts, so only this call's result can
        // land.
        gls.pendingJob?.cancel()
        gls.pendingJob = null
        gls.pendingSwitch = null

        /* ============================================================
           3️⃣ EARLY EXIT (NO NODE)
        ============================================================ */
        if (n == null) {
            // With no node, playback is stopped and cleared and the error and pending resume are
            // reset.
            c.resetPlaybackState()
            c.errorState.value = null
            gls.pendingResume = null
            player.stop()
            player.clearMediaItems()

            // Bumping the generation makes any swap still in flight from an earlier call fail its
            // generation check and be dropped.
            gls.generation++
            c.generationTracker.record(durationMs, gls.generation)
            gls.loadedIndex = -1
            gls.preloadHandle?.release()
            gls.preloadHandle = null
            return
        }

        /* ============================================================
           4️⃣ WAIT BEFORE SWITCHING TO ANOTHER NODE
        ============================================================ */
        if (ppi.d() > 0) {
            // A non-zero ppi.d() waits 500 ms first; the player may be released during the wait,
            // hence the check below.
            delay(500L)
        }

        if (c.isReleased()) return

        /* ============================================================
           5️⃣ NODE RESOLUTION
        ============================================================ */
        val phase = n.urls
        // An empty URL list leaves everything as it is, and so does the same node after a swap
        // that left spoofed set.
        if (phase.isEmpty() || (wasSpoofed && n == gls.loadedNode)) return

        // The value is clamped to the last URL: with three URLs and a stored 5, index becomes 2
        // and is written back through ppi.h.
        var index = ppi.d()
        if (index > phase.lastIndex) index = phase.lastIndex
        if (index != ppi.d()) ppi.h(index)

        var selected = phase[index]

        // Position to restore when playing a fallback node
        val fallbackPosition =
            if (ppi.d() > 0 && player.duration > 0L)
                player.currentPosition
            else null

        /* ============================================================
           6️⃣ CLEAN MEDIA START
        ============================================================ */
        c.resetPlaybackState()
        c.errorState.value = null

        val source = SourceRequest(selected, n.extras)

        val s1 = c.resumeSnapshot.value
        val shared = c.sharedPosition()
        val cachedDur = c.resumeDuration.value

        // The snapshot start is filled only once, from the shared position or 0, and kept on later
        // loads.
        if (s1.startPosition == null) {
            s1.startPosition = shared ?: 0L
            s1.startDuration = cachedDur
        }

        /* ============================================================
           7️⃣ RESUME / LOCK LOGIC
        ============================================================ */
        val generation = gls.generation
        // Same duration and owner as the last load, so a saved or carried position belongs to this
        // content.
        val sharedMatch = gls.loadedDurationMs == durationMs && gls.loadedOwner == ownerId

        val loadedNode = gls.loadedNode
        val isDifferentPhase = loadedNode != null && loadedNode.urls != phase

        val oldNode =
            if (isDifferentPhase && sharedMatch)
                c.currentChannel()
            else null

        // The snapshot is used only when the URL list changed for matching content, the old
        // channel keeps its position and the snapshot isn't consumed yet.
        val useSnapshot =
            oldNode != null && oldNode.keepsPosition && !s1.isConsumed()

        val savedPosition = c.savedPositions.value(selected)
        val stickyTime =
            if (!sharedMatch || useSnapshot) null else savedPosition

        // A seek request counts only if it was recorded in the current generation.
        val freshPref = c.seekRequests.latest()?.takeIf { it.generation == generation }

        /* ============================================================
           8️⃣ SEEK TARGET RESOLUTION
        ============================================================ */
        val seekTarget =
            if (stickyTime != null) {
                // A fresh, unconsumed request overrides the saved position; without a saved
                // position there is no seek target, even if a request exists.
                freshPref?.takeIf { it.consumed != true }?.positionMs ?: stickyTime
            } else null

        // The snapshot takes priority over a seek target; the plain player is used when neither
        // applies.
        val positionSource = when {
            useSnapshot -> PositionOverridePlayer(player, s1, 0)
            seekTarget != null -> PositionOverridePlayer(player, seekTarget, 1)
            else -> player
        }

        // Position carried over from the previous node list
        val currentPosition = positionSource.currentPosition
        val carryPosition: Long? =
            if (isDifferentPhase && sharedMatch &&
                !(currentPosition <= 0L && stickyTime == null && selected.startsWith("torrent://"))
            ) currentPosition else null

        // 1. Shared position
        var target = c.sharedPosition()?.takeIf { it > 0L }
        // A positive shared position becomes the start target and is locked for the current owner.
        if (target != null) {
            lss.position.positionMs = target
            lss.position.owner = c.currentOwner.value
        }

        // 2. Carried-over position
        if (target == null && carryPosition != null) {
            val owner = c.currentOwner.value
            val prev = lss.position.positionFor(owner) ?: 0L
            // The lock keeps the larger value: with a previous lock of 40000 and a carry of 30000,
            // the lock stays 40000 while the target is 30000.
            lss.position.positionMs = maxOf(prev, carryPosition)
            lss.position.owner = owner
            target = carryPosition
        }

        // The previous handle is captured before the direct branch nulls it, so it can be released
        // only after the new source is set.
        val previousHandle = gls.preloadHandle

        /* ============================================================
           9️⃣ SET PLAYER + CONTROL SEEK
        ============================================================ */
        if (carryPosition == null || c.sharedPosition() != null || c.isReturning.value) {
            // The source is set directly when nothing is carried, a shared position exists or the
            // player is returning.
            val item = indicatorController.createMediaSource(source)

            if (target != null) {
                player.setMediaSource(item, target)
            } else {
                player.setMediaSource(item)
            }

            val resumeDuration = c.resumeDuration.value
            // A Resume notice is queued only for a shared position outside a return, with both a
            // target and a known resume duration.
            gls.pendingResume =
                if (c.sharedPosition() != null &&
                    !c.isReturning.value &&
                    target != null &&
                    resumeDuration != null
                ) {
                    PendingResume(target, resumeDuration, ResumeOrigin.Resume)
                } else null

            gls.preloadHandle = null
        } else {
            // Swap through a preload so the position carries over to the new node
            gls.spoofed = true
            // The loading flag is reset in the finally block even if the swap throws.
            gls.loading = true
            var attempt = index
            val result = try {
                val tag = player.currentMediaItem?.localConfiguration?.tag as? NodeTag
                val previousTag = tag?.lastPosition?.get()
                var retryCallback: ((Long) -> Unit)? = null
                var outcome: SwapResult
                // Each retryable failure moves to the next URL and passes that failure's onRetry
                // callback to the next attempt; starting at index 0 of three URLs allows at most
                // three attempts.
                do {
                    val request = SourceRequest(selected, n.extras)
                    outcome = swapToNode(
                        positionSource,
                        c.preloader,
                        { indicatorController.createMediaSource(request) },
                        { c.isReleased() },
                        { c.readyGate.await() },
                        RetryConfig().apply { timeoutMs = 3000L },
                        retryCallback,
                        previousTag,
                        DefaultSwapPolicy,
                        SwapTracker(),
                        { positionSource.currentPosition }
                    )
                    val failure = outcome as? SwapFailure
                    retryCallback = failure?.onRetry
                    val retry = failure != null &&
                        failure.retryable &&
                        !c.isReleased() &&
                        attempt < n.urls.lastIndex
                    if (retry) {
                        attempt++
                        Log.w("TvVideoPlayer", "Swap preload failed on $selected, trying node $attempt")
                        selected = n.urls[attempt]
                    }
                } while (retry)
                outcome
            } finally {
                gls.loading = false
            }

            // The result only applies if nothing else was loaded meanwhile
            var applies = false
            // The result is discarded if the player was released or the active id, owner or
            // generation moved on during the swap.
            if (!c.isReleased() &&
                c.activeId.d() == durationMs &&
                c.currentOwner.value == ownerId &&
                gls.generation == generation
            ) {
                val latest = c.savedPositions.value(selected).takeIf { !useSnapshot }
                // Without a sticky time the result applies only if no saved position appeared for
                // the URL meanwhile; with one, a saved position must still exist and the latest
                // seek request must be the same one seen before.
                applies = if (stickyTime == null) {
                    latest == null
                } else {
                    latest != null &&
                        c.seekRequests.latest()?.takeIf { it.generation == generation } == freshPref
                }
            }

            if (!applies) {
                (result as? SwapSuccess)?.handle?.release()
                return
            }

            if (result !is SwapSuccess) {
                // Failure is reported with the last URL tried and the loaded URL; checkNotNull
                // throws if no URL was loaded.
                c.onSwapFailed.value(selected, checkNotNull(gls.loadedUrl))
                return
            }

            val duration = positionSource.duration
            player.setMediaSource(result.source, result.positionMs)

            val transform = result.positionTransform
            // With a transform, the lock is remapped through it and no notice is queued; otherwise
            // a pending resume is queued with Swap origin unless the notice is suppressed.
            if (transform != null) {
                val lockedEntry = lss.position
                val locked = lockedEntry.positionFor(c.currentOwner.value)
                lockedEntry.positionMs = if (locked != null) transform(locked) else null
                gls.pendingResume = null
            } else {
                gls.pendingResume = PendingResume(
                    result.positionMs,
                    duration,
                    if (!c.suppressSwapNotice.value()) ResumeOrigin.Swap else null
                )
            }

            gls.spoofed = false
            gls.preloadHandle = result.handle
            // When a later URL succeeded, its index is written back through ppi.h.
            if (attempt != index) ppi.h(attempt)
        }

        /* ============================================================
           🔚 FINALIZE STATE
        ============================================================ */
        val tracker = c.generationTracker
        // A generation mark is stored as pending only on the first load, and only when a shared
        // position exists and tracking is on for this duration.
        if (gls.loadedNode == null &&
            c.sharedPosition() != null &&
            c.shouldTrackGeneration.value(durationMs)
        ) {
            tracker.pending = GenerationMark(durationMs, gls.generation)
        }
        gls.generation++
        tracker.record(durationMs, gls.generation)

        player.prepare()
        // The old preload handle is released only after the new source is in place.
        previousHandle?.release()

        // These fields feed the fast exit and the match checks of the next call.
        gls.loadedNode = n
        gls.loadedUrl = selected
        gls.loadedIndex = ppi.d()
        gls.loadedDurationMs = durationMs
        gls.loadedOwner = ownerId

        c.onUrlLoaded.value(selected)
        if (c.sharedPosition() != null) {
            c.onResumeApplied.value()
        }

        // The fallback position is restored only when no sticky time chose a position.
        if (fallbackPosition != null && stickyTime == null) {
            player.seekTo(fallbackPosition)
            Log.d("TvVideoPlayer", "Restored position after node fallback: ${fallbackPosition}ms")
        }

        val pendingSeek = c.pendingSeek.value
        // A pending seek runs last and is cleared first, so it overrides every earlier position.
        if (pendingSeek != null) {
            c.pendingSeek.value = null
            player.seekTo(pendingSeek)
        }
    }
}
