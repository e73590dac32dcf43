/*
 * Runs one of three polling loops for a player coroutine, chosen by kind, each reading the shared
 * TvPlayerState and the ExoPlayer and reporting through the view model's callbacks. Kind 0 ticks
 * every ten seconds to credit watched time, fire the one-time view callback and report progress;
 * kind 1 streams FileMetadata stats four times a second while a torrent is attached; any other
 * kind samples the data source each second for slow downloads and, for non-torrent playback stuck
 * buffering, asks the rebuffer tracker whether to move to another node.
 */
package app.player

import android.os.SystemClock
import android.util.Log
import androidx.media3.exoplayer.ExoPlayer
import actions.actionFor as toBufferState
import app.playback.FileMetadata
import fallback.FallbackDecision
import fallback.StayOnNode as NoFallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class PlaybackPollingJob(
    private val viewModel: TvPlayerState,
    private val player: ExoPlayer,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                    // The first tick comes ten seconds after start, and the loop has no exit of
                    // its own, so it ends only by cancellation at a delay.
                    delay(10_000L)
                    while (true) {
                            val tracker = viewModel.viewEvents.value
                            // Credits the elapsed time since the previous tick to the shared
                            // ProgressTracker, then fires onView once 10,000 ms are credited;
                            // thresholdReached keeps it from firing again.
                            tracker.updatePosition(SystemClock.elapsedRealtime())
                            if (!tracker.thresholdReached && tracker.watchedTime >= 10_000L) {
                                tracker.thresholdReached = true
                                tracker.onView.invoke()
                            }
                            viewModel.onProgress.value.invoke(player.currentPosition, player.duration)
                            // A positive duration excludes an unknown one, which Media3 reports as
                            // a negative constant; marker progress is reported only while playing
                            // and when the matcher accepts the position.
                            if (viewModel.markerSettings.value.isEnabled() && player.isPlaying && player.duration > 0L) {
                                    val position = player.currentPosition
                                    val markers = viewModel.markers.value
                                    if (viewModel.markerMatcher.filter.matches(markers, position)) {
                                        viewModel.onMarkerProgress.value.invoke(player.currentPosition, player.duration)
                                    }
                                }
                            delay(10_000L)
                        }
                }
            1 -> {
                    // Runs only while a torrent is attached, so clearing currentTorrent ends the
                    // stats stream within one 250 ms tick.
                    while (!viewModel.isFinished() && viewModel.currentTorrent != null) {
                            val mediaId = viewModel.currentItemId.longValue
                            val position = player.currentPosition
                            val duration = player.duration
                            val buffered = player.totalBufferedDuration
                            // State 3 is Player.STATE_READY; in other states the position is not
                            // tested against the markers and atMarker is false.
                            val atMarker = if (player.playbackState == 3) {
                                val markerPosition = player.currentPosition
                                val markers = viewModel.markers.value
                                viewModel.markerMatcher.filter.matches(markers, markerPosition)
                            } else {
                                false
                            }
                            val stats = FileMetadata(mediaId, position, duration, buffered, atMarker)
                            viewModel.onStats.value.invoke(stats)

                            delay(250L)
                        }
                }
            else -> {
                    delay(1000L)
                    while (!viewModel.isFinished()) {
                            val watcher = viewModel.dataSourceFactory
                            val state = watcher.state
                            val current = watcher.source.sample
                            val previous = state.lastSample
                            // The new sample is stored before comparing, so each pass compares
                            // against the previous pass's sample.
                            state.lastSample = current
                            // Accumulate growth between samples sharing the same baseline; report in ms once past 5,000,000
                            val rebufferMs: Long? = if (current != null && previous != null) {
                                val baseline = current.baseline
                                if (baseline != Long.MIN_VALUE && baseline == previous.baseline) {
                                    if (baseline < current.value) {
                                        // Example: with an unchanged baseline, previous value
                                        // 1,000,000, current 4,000,000 and 2,500,000 already
                                        // accumulated, total is 5,500,000, which resets the
                                        // accumulator and reports 5,500; a missing sample, a
                                        // Long.MIN_VALUE or changed baseline, or a value not above
                                        // the baseline resets it to zero instead.
                                        val total = current.value - previous.value + state.accumulated
                                        state.accumulated = total
                                        if (total < 5_000_000L) {
                                            null
                                        } else {
                                            state.accumulated = 0L
                                            total / 1000L
                                        }
                                    } else {
                                        state.accumulated = 0L
                                        null
                                    }
                                } else {
                                    state.accumulated = 0L
                                    null
                                }
                            } else {
                                state.accumulated = 0L
                                null
                            }
                            if (rebufferMs != null) {
                                watcher.onTooSlow.invoke(rebufferMs)
                            }

                            // Fallback is considered only while buffering (state 2) with playback
                            // requested, no torrent attached and canFallback true; otherwise the
                            // tracker is left untouched.
                            if (player.playbackState == 2 && player.playWhenReady && viewModel.currentTorrent == null && viewModel.canFallback()) {
                                    val torrent = viewModel.currentMedia.value
                                    val nodeCount = torrent?.nodes?.size ?: 0
                                    val tracker = viewModel.rebuffer.tracker
                                    val now = SystemClock.elapsedRealtime()
                                    val buffered = player.totalBufferedDuration
                                    val node = viewModel.nodeIndex.intValue
                                    var decision: FallbackDecision = NoFallback
                                    val startedAt = tracker.startedAt
                                    if (startedAt != null) {
                                        val lastCheck = tracker.lastCheckAt
                                        // interval is the time since the previous check but at
                                        // least 1 ms, and is 1 on the first check.
                                        var interval = 1L
                                        if (lastCheck != null) {
                                            val sinceLastCheck = now - lastCheck
                                            if (sinceLastCheck >= 1L) {
                                                interval = sinceLastCheck
                                            }
                                        }
                                        val lastBuffered = tracker.lastBuffered
                                        tracker.lastCheckAt = now
                                        // A negative buffered duration is stored as null, so the
                                        // next check counts the buffer as not growing.
                                        tracker.lastBuffered = if (buffered >= 0L) buffered else null
                                        val lowBuffer = buffered in 0L until 10_000L
                                        // The buffer did not grow at least as fast as wall-clock time
                                        val notGrowing = lastBuffered == null || buffered - lastBuffered < interval
                                        if (lowBuffer && notGrowing) {
                                            // Example: one second after the last check, a buffer
                                            // that went from 3,000 to 3,500 ms grew 500, less than
                                            // 1,000, and being under 10,000 ms calls decide;
                                            // growth to 4,200 ms would skip it. Elapsed time since
                                            // startedAt is clamped to zero.
                                            decision = tracker.decide(now, node, nodeCount, startedAt, startedAt, (now - startedAt).coerceAtLeast(0L))
                                        }
                                    } else {
                                        // Without a start time the tracker is reset and the
                                        // decision stays NoFallback.
                                        tracker.reset()
                                    }
                                    val fallback = toBufferState(decision)
                                    // Only a NodeFallback acts: it is logged with the current and
                                    // target node and handed to trackListener with the player.
                                    if (fallback is SwitchNode) {
                                        val currentNode = viewModel.nodeIndex.intValue
                                        Log.w(
                                            "TvVideoPlayer",
                                            "Rebuffer fallback: node $currentNode -> ${fallback.toIndex} (${fallback.reason})"
                                        )
                                        viewModel.trackListener.invoke(player, fallback)
                                    }
                                }

                            delay(1000L)
                        }
                }
        }
    }
}
