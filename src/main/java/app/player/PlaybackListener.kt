/*
 * Listens to the player and keeps the shared TvPlayerState model in step with it, covering play
 * and pause, state changes, the first frame, item transitions, track lists and timeline changes.
 * It also turns errors into recovery steps. Errors arrive through onPlayerError, which may defer them while
 * the window is hidden, and then reach handlePlaybackError. There a FallbackController chooses
 * between a token refresh, a node switch, re-preparing the same source, or a final failure report.
 * Stall timing is shared with the controller through stallStartedAt: it is opened when buffering
 * starts while playback should run and is closed on the next ready, or cleared on pause, idle, end
 * and automatic transitions. seekRequest.generation ties skip marks and sessions to one
 * preparation of the current item.
 */
package app.player

import actions.actionFor
import android.os.SystemClock
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.util.Util
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.lifecycle.Lifecycle
import errors.causeChain
import app.torrent2.FailureKind
import failover.SourceFailure
import app.audio.CarryFunction
import app.audio.CutPlanner
import fallback.FallbackController
import fallback.FallbackDecision
import fallback.FallbackReason
import fallback.GiveUp
import app.audio.OtherCut
import fallback.RETRYABLE_ERROR_CODES
import fallback.RefreshToken
import fallback.RetrySame
import app.audio.StallEvent
import fallback.StayOnNode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.TvPlayerStateLog
import storage.StorageFailure

/**
 * Keeps no state of its own except firstReady. Every callback runs with model as receiver, so bare
 * names such as seekRequest or queueItems are model members.
 */
class PlaybackListener(
    val model: TvPlayerState,
    val player: ExoPlayer,
    val scope: CoroutineScope,
) : Player.Listener {

    /**
     * Set on the first ready state of the current item and cleared by onMediaItemTransition when the item changes. As
     * a result the first ready is logged once, and buffering before it is not logged as a
     * rebuffer.
     */
    var firstReady = false

    /**
     * Confirms a skip mark set by onPositionDiscontinuity. The events must include the codes checked below, and the
     * request must still match the current key and item with no active torrent. The guard's
     * pending mark must carry the same item and generation, and resumeStore must report the
     * position as reached. Only then is the mark cleared and onSkipConfirmed called.
     */
    override fun onEvents(
        player: Player,
        events: Player.Events,
    ) = with(model) {
        val request = seekRequest
        // 11 = position discontinuity, 7 = is-playing change
        if (!isFinished && player.isPlaying && activeTorrent == null && request.key == currentKey.value &&
            request.itemId == currentItemId.longValue && events.containsAny(11, 7)
        ) {
            val guard = playbackGuard
            val pending = guard.pending
            // Matching the generation ignores a mark left by an earlier preparation of the same
            // item, because Reprepare increments the generation.
            if (pending != null && pending.itemId == request.itemId && pending.generation == request.generation) {
                val positionMs = player.currentPosition
                val key = currentKey.value
                // The mark stays until this check passes, so later matching events try again.
                if (resumeStore.positions.reached(key, positionMs)) {
                    guard.pending = null
                    onSkipConfirmed.value(request.itemId)
                }
            }
        }
    }

    /**
     * On play, a session created by a transition is marked started if it belongs to the current
     * generation. The watch clock is then updated and, in ready state only, bufferState follows
     * play or pause.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) = with(model) {
        if (isPlaying) {
            val store = sessionStore
            val generation = seekRequest.generation
            val session = store.current()
            // Only sessions from onPositionDiscontinuity (fromTransition) that are not yet started qualify; the state
            // value is replaced with a copy.
            if (session != null && session.generation == generation && session.fromTransition && !session.started) {
                store.state.value = session.copy(started = true)
            }
        }
        val clock = watchClock.value
        val now = SystemClock.elapsedRealtime()
        // update(now) runs before playing is changed, so it still sees the previous flag.
        clock.update(now)
        clock.playing = isPlaying
        // startedAt is non-null only while playing and after onRenderedFirstFrame has set rendered; otherwise the
        // clock has no running start.
        clock.startedAt = if (!clock.playing || !clock.rendered) null else now
        // 3 = ready
        if (player.playbackState == 3) {
            bufferState.value = if (isPlaying) PlaybackStatus.PLAYING else PlaybackStatus.PAUSED
        }
    }

    /**
     * Picks one recovery for an error. It exits early for a disconnected disk, a pending swap or
     * missing media. Otherwise it clears any recovery in progress, builds a FallbackDecision and
     * maps it with actionFor to RefreshStream, SwitchNode, Reprepare, LastNode or NoAction.
     * setInactive true skips the player.stop() calls; onPlayerError always passes true.
     */
    fun handlePlaybackError(
        error: PlaybackException,
        setInactive: Boolean,
    ) = with(model) {
        val errorCode = error.errorCode
        val storageError = storageFailure(error)
        if (storageError?.kind == StorageFailure.DiskDisconnected) {
            Log.w(
                TAG,
                "Read refused by a disconnected disk, the disk screen stops the show: $error",
            )
            return@with
        }
        if (seekRequest.swapPending) {
            Log.w(TAG, "Previous source failed while a swap waits: ${TvPlayerStateLog.describeError(error)}")
            return@with
        }
        val mediaInfo = currentMedia.value ?: return@with

        val size = mediaInfo.nodes.size
        val now = SystemClock.elapsedRealtime()
        // Clearing the pending stamp and the active window first abandons any earlier recovery
        // before the new decision is made.
        progressState.pending = null
        setActive(null)
        val index = nodeIndex.intValue
        val retryEnabled = progressState.enabled
        val tunneling = isTunneling.value
        val positionMs = player.currentPosition
        val controller = queueItems.controller as FallbackController

        // Finds the first InvalidResponseCodeException in the cause chain; responseCode is its
        // responseCode, or null when there is none.
        var cause: Throwable? = error
        while (cause != null && cause !is HttpDataSource.InvalidResponseCodeException) {
            cause = cause.cause
        }
        val responseCode = (cause as? HttpDataSource.InvalidResponseCodeException)?.responseCode
        // Decision order: first a token refresh on HTTP 410/403, at most twice until state 3
        // resets tokenRefreshes. Next comes controller.fallback, while fallbackCount < size - 1
        // and index + 1 < size. Then a same-source retry, and finally GiveUp. Example: with 3
        // nodes, index 1 and fallbackCount 0, fallback runs since 0 < 2 and 2 < 3; at index 2 it
        // no longer does.
        val decision: FallbackDecision =
            if ((responseCode == 410 || responseCode == 403) && controller.tokenRefreshes < 2) {
                controller.tokenRefreshes++
                RefreshToken
            } else if (controller.fallbackCount < size - 1 && index + 1 < size) {
                controller.fallback(index, now, FallbackReason.ERROR)
            } else {
                // An error is retryable when its code is in RETRYABLE_ERROR_CODES or any cause is
                // a d4.f0_2 whose h is 2.
                val retryable = errorCode in RETRYABLE_ERROR_CODES ||
                    causeChain(error).any { it is d4.f0_2 && it.h == 2 }
                val lastRetry = controller.lastRetryAt
                // A retry also needs progressState.enabled (set by onRenderedFirstFrame after a first frame), no
                // tunneling, fewer than three earlier retries and 30000 ms of position since the
                // last retry. Example: last retry at 100000 and now at 120000 gives 20000 < 30000,
                // so GiveUp.
                if (retryable && retryEnabled && !tunneling && controller.sameSourceRetries < 3 &&
                    (lastRetry == null || positionMs - lastRetry >= 30000L)
                ) {
                    controller.sameSourceRetries++
                    controller.lastRetryAt = positionMs
                    RetrySame
                } else {
                    GiveUp
                }
            }

        val action = actionFor(decision)
        if (action == RefreshStream) {
            // lastPosition keeps the position only when both duration and position are positive,
            // else null. interactor.value() then starts the refresh and nothing else runs here.
            val pos = player.currentPosition
            val canSeek = player.getDuration() > 0L && pos > 0L
            lastPosition.value = if (canSeek) pos else null
            Log.w(TAG, "Stream token expired (HTTP 410/403), refreshing")
            interactor.value()
            return@with
        }
        if (action is SwitchNode) {
            val currentNode = nodeIndex.intValue
            val description = TvPlayerStateLog.describeError(error)
            Log.w(
                TAG,
                "Playback error on node $currentNode, falling back to node ${action.node}: $description",
            )
            // switchNode carries out the node change; the return keeps the later branches from
            // running.
            switchNode(player, action)
            return@with
        }
        // Re-prepares the same source. Retries stay disabled until the next first frame
        // (onRenderedFirstFrame re-enables them), and pending, lastError and the active window are
        // stamped with now so onRenderedFirstFrame can log how long recovery took.
        if (action == Reprepare) {
            Log.w(
                TAG,
                "Recovery ${++progressState.retryCount}: ${error.errorCodeName} at positionMs=${player.currentPosition}, " +
                    "preparing the same source again: ${TvPlayerStateLog.describeError(error)}",
            )
            progressState.enabled = false
            progressState.pending = now
            progressState.lastError = error
            setActive(WindowStamp(now))
            if (!setInactive) {
                player.stop()
            }
            // Incrementing the generation invalidates skip marks and sessions tied to the old
            // preparation. updatePending moves the guard to the new value before player.prepare() runs.
            val generation = ++seekRequest.generation
            playbackGuard.updatePending(seekRequest.itemId, generation)
            player.prepare()
            return@with
        }
        // No node is left. A non-torrent path whose failure maps to a FailureKind is first offered
        // to playbackStart. If that is declined, or there is no mapping, the error is logged and
        // sent to eventBus.
        if (action == LastNode) {
            val lastFilePath = seekRequest.title
            val lastItemId = seekRequest.itemId
            val httpError = causeChain(error).filter { it is HttpDataSource.InvalidResponseCodeException }.firstOrNull() as HttpDataSource.InvalidResponseCodeException?
            val httpCode = httpError?.responseCode
            val movedFailure = when {
                httpCode == 404 -> FailureKind.NotFound
                // These codes count as Network only when the chain held no HTTP error. Example: an
                // HTTP 500 with code 2001 maps to null, so it is not reported as moved.
                httpCode == null && errorCode in listOf(2000, 2001, 2002) -> FailureKind.Network
                else -> null
            }
            if (lastFilePath != null && !lastFilePath.startsWith("torrent://") && movedFailure != null) {
                val report = playbackStart.value
                val itemId = seekRequest.itemId
                val pos = player.currentPosition
                val duration = player.getDuration()
                // Tells the report whether this item already drew a first frame; onRenderedFirstFrame sets
                // firstFrameItem.itemId.
                val wasFirstFrameItem = firstFrameItem.itemId == seekRequest.itemId
                // report receives the failure plus a PlaybackSourceMover for the same item, path
                // and error. True means it took over: the status shows buffering, and the error is
                // neither logged nor sent to eventBus.
                if (report(
                        SourceFailure(
                            itemId,
                            lastFilePath,
                            pos,
                            if (duration > 0L) duration else null,
                            wasFirstFrameItem,
                            movedFailure,
                        ),
                        PlaybackSourceMover(model, lastItemId, lastFilePath, error),
                    )
                ) {
                    bufferState.value = PlaybackStatus.BUFFERING
                    if (!setInactive) {
                        player.stop()
                    }
                    syncPlayer(player)
                    return@with
                }
            }
            Log.e(
                TAG,
                "Playback error on last node (${nodeIndex.intValue}), " +
                    "no more fallbacks: ${TvPlayerStateLog.describeError(error)}",
            )
            eventBus(error)
            if (!setInactive) {
                player.stop()
                syncPlayer(player)
            }
            return@with
        }
        // NoAction is the only other value expected from actionFor; anything else throws.
        if (action != NoAction) {
            throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Entry point for errors. Errors are only logged once finished. In foreground, or when no
     * cause is an h4.l0_2 with h == 3, the error is handled at once. Otherwise hiddenRetry.pending
     * is set and the error is only logged. While pending stays set, later errors are logged
     * without being handled.
     */
    override fun onPlayerError(error: PlaybackException) = with(model) {
        if (isFinished) {
            Log.w(TAG, "Playback error while releasing the player: ${TvPlayerStateLog.describeError(error)}")
            return@with
        }
        // A lifecycle of RESUMED or later counts as foreground.
        val inForeground = lifecycle.value.currentState.isAtLeast(Lifecycle.State.RESUMED)
        val retry = hiddenRetry
        if (!retry.pending) {
            if (inForeground) {
                handlePlaybackError(error, true)
                return@with
            }
            if (causeChain(error).none { it is h4.l0_2 && it.h == 3 }) {
                handlePlaybackError(error, true)
                return@with
            }
            retry.pending = true
        }
        Log.w(
            TAG,
            "Playback error behind a hidden window, preparing again when it is shown: " +
                TvPlayerStateLog.describeError(error),
        )
    }

    /**
     * On every discontinuity clearAll runs first. For automatic transitions a skip mark may be
     * set, stall timing is reset, the jump is reported and a PlaybackSession is recorded for the
     * new position.
     */
    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int,
    ) = with(model) {
        val oldPositionMs = oldPosition.positionMs
        val newPositionMs = newPosition.positionMs
        val guard = playbackGuard
        val request = seekRequest
        clearAll()
        // 1 = automatic transition to the next item
        if (reason == 1) {
            // A mark is set only when the guard is enabled, the position really changed, skipping
            // is enabled, the request is still current and the duration is known. onEvents later confirms
            // it.
            if (guard.enabled && oldPositionMs != newPositionMs && skipSetting.value.isEnabled() &&
                request.itemId == currentItemId.longValue && request.key == currentKey.value &&
                player.getDuration() > 0L
            ) {
                guard.pending = SkipMark(request.itemId, request.generation)
                onSkipped.value(request.itemId, oldPositionMs, player.getDuration())
            }
            isTransitioning.value = true
            val controller = queueItems.controller as FallbackController
            controller.stallStartedAt = null
            controller.refresh()
            onPositionJump.value(newPositionMs)
            val store = sessionStore
            val generation = request.generation
            val positionMs = newPosition.positionMs
            val playing = player.isPlaying
            val current = store.current()
            // A session of this generation not yet from a transition is reused with the new
            // position. Otherwise a new one takes lastId + 1; for example, 4 becomes 5.
            val reusable = if (current != null && current.generation == generation && !current.fromTransition) {
                current
            } else {
                null
            }
            store.state.value = reusable?.copy(positionMs = positionMs, fromTransition = true, started = playing)
                ?: PlaybackSession(generation, ++store.lastId, positionMs, false, true, playing)
            // 2 = buffering
            if (player.playbackState == 2) {
                onBuffering.value(true)
            }
        }
    }

    /**
     * Passes the time, event and position to rebufferLog.c and logs its message when non-null.
     */
    fun logState(event: PlaybackPhase) {
        val message = model.rebufferLog.c(SystemClock.elapsedRealtime(), event, player.currentPosition)
        if (message != null) {
            Log.i(TAG, message)
        }
    }

    /**
     * Runs on the first frame. It records the rendering item, marks the clock rendered, logs
     * scheme and skipped frames, sets frameRendered and re-enables recovery. If a re-prepare was
     * pending, it also logs how long it took and clears the stamp and active window.
     */
    override fun onRenderedFirstFrame() {
        model.firstFrameItem.itemId = model.seekRequest.itemId
        model.clearAll()
        val clock = model.watchClock.value
        val playing = player.isPlaying
        val now = SystemClock.elapsedRealtime()
        clock.rendered = true
        clock.update(now)
        clock.playing = playing
        clock.startedAt = if (!clock.playing || !clock.rendered) null else now
        val counters = player.videoDecoderCounters
        val skippedFrames = if (counters != null) {
            // publishes the counters written on the playback thread
            counters.ensureUpdated()
            counters.skippedOutputBufferCount
        } else {
            null
        }
        val scheme = player.currentMediaItem?.localConfiguration?.uri?.scheme
        Log.i(
            TAG,
            "First frame rendered: scheme=$scheme skippedFrames=$skippedFrames",
        )
        model.frameRendered.value = true
        val recovery = model.progressState
        // Re-enabling here allows the next same-source retry; Reprepare and onMediaItemTransition disable it again.
        recovery.enabled = true
        val pendingSince = recovery.pending
        if (pendingSince != null) {
            // Example: pending at 10000 and now 12500 gives elapsedMs 2500.
            val elapsedMs = SystemClock.elapsedRealtime() - pendingSince
            Log.i(
                TAG,
                "Recovery ${model.progressState.retryCount}: first frame after $elapsedMs ms at positionMs=${player.currentPosition}",
            )
            model.progressState.pending = null
            model.setActive(null)
        }
    }

    /**
     * On an item change firstReady and retry permission reset, so both wait for the new item's
     * first ready and first frame.
     */
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        logState(PlaybackPhase.ItemChanged)
        firstReady = false
        model.progressState.enabled = false
    }

    /**
     * With an active torrent, a play request only triggers player.pause(). A pause clears stall
     * timing. Playing while in state 2 and active opens a stall if the controller has started, no
     * seek runs and none is open. The play intent is synced except with a torrent, when unchanged,
     * or for a pause caused by dragging the seek bar.
     */
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) = with(model) {
        val holder = queueItems
        if (playWhenReady && activeTorrent != null) {
            player.pause()
            return@with
        }
        if (!playWhenReady) {
            val controller = holder.controller as FallbackController
            controller.stallStartedAt = null
            controller.refresh()
        } else if (player.playbackState == 2 && isActive()) {
            val now = SystemClock.elapsedRealtime()
            val seeking = isSeeking()
            val controller = holder.controller as FallbackController
            if (controller.started && !seeking && controller.stallStartedAt == null) {
                controller.stallStartedAt = now
                controller.refresh()
            }
        }

        // isDragging is true only for a pause while a seek bar drag is active, so that pause
        // leaves playIntent unchanged.
        val isDragging = !playWhenReady && seekBar().drag()?.isActive() == true

        if (activeTorrent == null && playWhenReady != playIntent.value && !isDragging) {
            setPlayIntent.value(playWhenReady)
        }
        syncPlayer(player)
    }

    /**
     * Picks the largest supported video track once per videoPicked and publishes the text and
     * audio lists. On the first pass per tracksApplied it applies the preferred audio and text
     * ids, or disables text when subtitles are off. Later calls only sync the selected indices.
     */
    override fun onTracksChanged(tracks: Tracks) = with(model) {
        val applied = tracksApplied
        val audioSelection = audioIndex
        val selector = trackSelector
        val picked = videoPicked
        if (!picked.value) {
            val allGroups = player.currentTracks.groups
            val videoGroups = ArrayList<Tracks.Group>()
            for (group in allGroups) {
                // 2 = video
                if (group.type == 2) {
                    videoGroups.add(group)
                }
            }
            var bestGroup: Tracks.Group? = null
            var bestTrack = -1
            var bestArea = -1
            for (group in videoGroups) {
                for (track in 0 until group.length) {
                    if (group.isTrackSupported(track)) {
                        val format = group.getTrackFormat(track)
                        // Negative sizes count as 0, so a known size beats an unknown one, and
                        // ties keep the first track. Example: 1280x720 = 921600 beats 720x576 =
                        // 414720.
                        val width = format.width.coerceAtLeast(0)
                        val height = format.height.coerceAtLeast(0)
                        val area = width * height
                        if (area > bestArea) {
                            bestArea = area
                            bestGroup = group
                            bestTrack = track
                        }
                    }
                }
            }
            if (bestGroup != null) {
                picked.value = true
                // No override is built when the best track is already selected; picked is set either
                // way, so the search runs once.
                if (!bestGroup.isTrackSelected(bestTrack)) {
                    val builder = selector.buildUponParameters()
                    val override = TrackSelectionOverride(bestGroup.mediaTrackGroup, listOf(bestTrack))
                    builder.addOverride(override)
                    selector.setParameters(builder.build())
                }
            }
        }

        val groups = player.currentTracks.groups
        val textItems = tracksOfType(groups, 3, ::textTrackLabel)
        val audioItems = tracksOfType(groups, 1, ::audioTrackLabel)
        textTracks.value = textItems
        audioTracks.value = audioItems

        if (!applied.value) {
            applied.value = true
            val audioId = preferredAudioId.value
            // An id that is not found gives -1, which becomes null, so selectedTrackIndex decides
            // instead.
            val audioMatch = if (audioId != null) {
                audioItems.indexOfFirst { it.id == audioId }.takeIf { it >= 0 }
            } else {
                null
            }
            if (audioMatch != null) {
                val item = audioItems[audioMatch]
                val builder = selector.buildUponParameters()
                builder.clearOverridesOfType(1)
                val override = TrackSelectionOverride(item.group.mediaTrackGroup, listOf(item.index))
                builder.addOverride(override)
                selector.setParameters(builder.build())
                audioSelection.value = audioMatch
            } else {
                audioSelection.value = selectedTrackIndex(audioItems)
            }
            val textId = preferredTextId.value
            val textMatch = if (textId != null) {
                textItems.indexOfFirst { it.id == textId }.takeIf { it >= 0 }
            } else {
                null
            }
            // A matched text id wins over subtitlesOn. With no match, subtitles off disable the
            // text type and select no text track, while subtitles on enable it and keep the selected index.
            if (textMatch != null) {
                val item = textItems[textMatch]
                val builder = selector.buildUponParameters()
                builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                builder.clearOverridesOfType(3)
                val override = TrackSelectionOverride(item.group.mediaTrackGroup, listOf(item.index))
                builder.addOverride(override)
                selector.setParameters(builder.build())
                selectTextTrack(textMatch)
                return@with
            }
            if (!subtitlesOn.value) {
                val builder = selector.buildUponParameters()
                builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                builder.clearOverridesOfType(3)
                selector.setParameters(builder.build())
                selectTextTrack(null)
                return@with
            }
            val builder = selector.buildUponParameters()
            builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            selector.setParameters(builder.build())
            selectTextTrack(selectedTrackIndex(textItems))
            return@with
        }
        selectTextTrack(selectedTrackIndex(textItems))
        audioSelection.value = selectedTrackIndex(audioItems)
    }

    override fun onPlaybackStateChanged(state: Int) = with(model) {
        val now = SystemClock.elapsedRealtime()
        // 1 = idle, 2 = buffering, 3 = ready, 4 = ended
        when (state) {
            1 -> {
                logState(PlaybackPhase.Idle)
                val controller = queueItems.controller as FallbackController
                controller.stallStartedAt = null
                controller.refresh()
            }

            2 -> {
                // Buffering is logged as a rebuffer only after this item's first ready;
                // rebufferLog receives the start time and the seeking flag.
                if (firstReady) {
                    val scheme = player.currentMediaItem?.localConfiguration?.uri?.scheme
                    val positionMs = player.currentPosition
                    val seeking = isSeeking()
                    Log.i(TAG, "Rebuffer: scheme=$scheme positionMs=$positionMs seeking=$seeking")
                    val log = rebufferLog
                    val seekingNow = isSeeking()
                    log.i = now
                    log.h = seekingNow
                    onBuffering.value(isSeeking())
                }
                // A stall opens only when the controller has started, no seek runs and none is
                // open, so it is timed from its first buffering.
                if (player.playWhenReady && isActive()) {
                    val seeking = isSeeking()
                    val controller = queueItems.controller as FallbackController
                    if (controller.started && !seeking && controller.stallStartedAt == null) {
                        controller.stallStartedAt = now
                        controller.refresh()
                    }
                }
            }

            3 -> {
                logState(PlaybackPhase.Ready)
                if (!firstReady) {
                    val scheme = player.currentMediaItem?.localConfiguration?.uri?.scheme
                    Log.i(TAG, "First ready: scheme=$scheme positionMs=${player.currentPosition}")
                }
                firstReady = true
                onReady.value()
                val controller = queueItems.controller as FallbackController
                // Any ready state resets the token refresh limit used by handlePlaybackError.
                controller.tokenRefreshes = 0
                val action = if (isActive()) {
                    val count = currentMedia.value?.nodes?.size ?: 0
                    val index = nodeIndex.intValue
                    val tracker = queueItems.controller as FallbackController
                    var decision: FallbackDecision = StayOnNode
                    // The first ready only marks the controller started. Later readies close an
                    // open stall, append it, and let onStallEnded decide whether to switch node.
                    // Example: a stall from 50000 to 58000 appends StallEvent(50000, 58000).
                    if (!tracker.started) {
                        tracker.started = true
                        tracker.startedAt = now
                    } else {
                        val stallStart = tracker.stallStartedAt
                        if (stallStart != null) {
                            tracker.stallStartedAt = null
                            tracker.refresh()
                            tracker.stalls.addLast(StallEvent(stallStart, now))
                            decision = tracker.onStallEnded(now, index, count, stallStart, null, 0L)
                        } else {
                            tracker.refresh()
                        }
                    }
                    actionFor(decision)
                } else {
                    NoAction
                }
                if (action is SwitchNode) {
                    Log.w(
                        TAG,
                        "Rebuffer fallback: node ${nodeIndex.intValue} -> ${action.node} (${action.reason})",
                    )
                    switchNode(player, action)
                }
                isTransitioning.value = false
            }

            4 -> {
                logState(PlaybackPhase.Ended)
                val controller = queueItems.controller as FallbackController
                controller.stallStartedAt = null
                controller.refresh()
            }
        }
        // Ready maps to PLAYING or PAUSED by player.playWhenReady. Idle keeps ERROR if playerStatus()
        // already reports it, else IDLE.
        bufferState.value = when (state) {
            2 -> PlaybackStatus.BUFFERING
            3 -> if (player.playWhenReady) PlaybackStatus.PLAYING else PlaybackStatus.PAUSED
            4 -> PlaybackStatus.ENDED
            1 -> if (playerStatus() == PlaybackStatus.ERROR) PlaybackStatus.ERROR else PlaybackStatus.IDLE
            else -> PlaybackStatus.IDLE
        }
        syncPlayer(player)
    }

    /**
     * Updates the seek bar duration, then compares the nominal and actual durations once per
     * sourceInfo. If CutPlanner does not return OtherCut, CarryFunction maps the resume position
     * and the player seeks there. With OtherCut and a candidate, a swap job is launched. An
     * unchanged position needs nothing more.
     */
    override fun onTimelineChanged(timeline: Timeline, reason: Int) = with(model) {
        val keyState = currentKey
        val store = resumeStore
        seekBar().setDuration(player.getDuration())
        val request = seekRequest
        val sourceInfo = request.sourceInfo ?: return@with
        val nominalDurationMs = sourceInfo.durationMs
        val resumePositionMs = sourceInfo.positionMs
        // An empty timeline or an unknown duration leaves sourceInfo set, so the check repeats on
        // a later timeline change.
        val window = (if (timeline.isEmpty) null else timeline)?.getWindow(0, Timeline.Window(), 0L) ?: return@with
        val actualDurationMs = Util.usToMs(window.durationUs)
        // -9223372036854775807 marks an unknown duration
        if (actualDurationMs == -9223372036854775807L || actualDurationMs <= 0L) return@with
        // Clearing sourceInfo makes this adjustment run once per request.
        request.sourceInfo = null

        val adjustedPosition = if (CutPlanner.chooseCut(0L, nominalDurationMs, actualDurationMs, 0.05) is OtherCut) {
            null
        } else {
            CarryFunction(nominalDurationMs, actualDurationMs)
        }
        val adjustedResume = adjustedPosition?.invoke(resumePositionMs)

        // A carried position equal to the old one needs no action; a moved position or an OtherCut
        // continues.
        if (adjustedResume == null || adjustedResume != resumePositionMs) {
            Log.i(
                TAG,
                "Position carry: " +
                    "at=$resumePositionMs from=$nominalDurationMs to=$actualDurationMs " +
                    "target=${adjustedResume ?: "otherCut"}",
            )
            if (adjustedPosition != null && adjustedResume != null) {
                val key = keyState.value
                val positions = store.positions
                val saved = positions.valueFor(key)
                // The saved position for this key is carried the same way into target, or target
                // becomes null when nothing is saved.
                positions.target = if (saved != null) adjustedPosition(saved) else null
                player.seekTo(adjustedResume)
                return@with
            }
            // Only an OtherCut reaches this point. With a candidate, player.pause() runs, target is
            // set to Long.MAX_VALUE for the key, and request keeps the context and the launched
            // job; with no candidate nothing happens.
            val candidate = sourceInfo.candidate as SourceCandidate?
            if (candidate != null) {
                val plan = SwitchNodeCandidate(
                    candidate,
                    sourceInfo.durationMs,
                    actualDurationMs,
                    sourceInfo.positionMs,
                )
                val intent = playIntent.value
                val context = a4.t_2(0)
                context.i = sourceInfo
                context.h = intent
                player.pause()
                val key = keyState.value
                val positions = store.positions
                positions.target = Long.MAX_VALUE
                positions.key = key
                request.swapContext = context
                request.swapJob = scope.launch {
                    startExoCapture(plan, player, context)
                }
            }
        }
    }

    companion object {
        private const val TAG = "TvVideoPlayer"
    }
}
