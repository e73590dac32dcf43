/*
 * Dispatches one of seven player callbacks, chosen by kind, each casting its argument and working
 * on the shared TvPlayerState. Kind 0 filters key events so that, once a first press is accepted,
 * its repeats and release are consumed too. Kinds 1 and 2 rewrite the track selector's audio or
 * text overrides and report the chosen labels. Kind 3 turns player state into a ready flag, kind 4
 * classifies playback errors and moves the screen to ERROR, kind 5 clears isAudioOn, and any other
 * kind forwards a BufferCeiling. Only kind 0 returns a Boolean; the rest return Unit.
 */
package app.player

import android.view.KeyEvent
import androidx.media3.common.C
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlaybackException
import app.player.PlaybackStatus
import app.torrent.TorrentFailure

class PlayerKeyHandler(private val viewModel: TvPlayerState,
                       private val kind: Int)
    : Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        return when (kind) {
            0 -> {
                    val event = p1 as KeyEvent
                    val tracker = viewModel.playbackQueue
                    val key = ButtonKey(event.deviceId, event.keyCode, event.scanCode)
                    // A press is identified by device, key code and scan code, and remembered by
                    // its downTime; a stored downTime equal to this event's means the press was
                    // accepted earlier, so every later event of that press is consumed.
                    val last = tracker.pendingByKey[key]
                    if (last != null && last == event.downTime) {
                        // active is the pending entry only when it belongs to this very press; a
                        // pending entry from another press is left alone.
                        val active = tracker.pending?.takeIf { it.key == key && it.downTime == event.downTime }
                        when {
                            event.action == KeyEvent.ACTION_UP -> {
                                tracker.pendingByKey.remove(key)
                                if (active != null) {
                                    tracker.clear()
                                }
                            }
                            event.action == KeyEvent.ACTION_DOWN && event.repeatCount > 0 -> {
                                if (active != null) {
                                    // Each auto-repeat pushes lastPressTime forward and
                                    // reschedules the pending entry.
                                    active.lastPressTime = event.eventTime
                                    active.schedule()
                                }
                            }
                        }
                        return true
                    }

                    // Only a fresh press reaches the filter; releases and repeats of presses that
                    // were never accepted pass through unconsumed.
                    if (event.action != KeyEvent.ACTION_DOWN || event.repeatCount != 0) {
                        return false
                    }

                    // A new press of the same key replaces any older record and pending entry left
                    // from an earlier press.
                    tracker.pendingByKey.remove(key)
                    if (tracker.pending?.key == key) {
                        tracker.clear()
                    }

                    // On acceptance the downTime is stored, so the repeats and ACTION_UP of this
                    // press return true through the branch above.
                    if (viewModel.keyFilter.value(event)) {
                        tracker.pendingByKey[key] = event.downTime
                        return true
                    }

                    false
                }
            1 -> {
                    val index = p1 as Int
                    // An out-of-range index leaves the selection and the callback untouched.
                    val item = viewModel.trackItems.getOrNull(index)
                    if (item != null) {
                        val selector = viewModel.trackSelector
                        val builder = selector.buildUponParameters()
                        // Clearing first makes the new override the only audio override.
                        builder.clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                        builder.addOverride(TrackSelectionOverride(item.group.mediaTrackGroup, item.trackIndex))
                        selector.setParameters(builder.build())
                        viewModel.selectedIndex.value = index
                        // The callback gets the new audio label and the current subtitle label, or
                        // null when no subtitle is selected or its index is out of range.
                        viewModel.callbackState.value.invoke(item.label, viewModel.selectedSubtitleIndex.value?.let { idx ->
                            viewModel.subtitleItems.getOrNull(idx)?.label
                        })
                    }
                    Unit
                }
            2 -> {
                    val index = p1 as Int?
                    val selector = viewModel.trackSelector
                    // A null index switches subtitles off: the text track type is disabled, its
                    // overrides cleared, and the callback gets a null subtitle label.
                    if (index == null) {
                        val builder = selector.buildUponParameters()
                        builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                        builder.clearOverridesOfType(C.TRACK_TYPE_TEXT)
                        selector.setParameters(builder.build())
                        viewModel.setSubtitleIndex(null)
                        viewModel.callbackState.value.invoke(
                            viewModel.selectedIndex.value?.let { viewModel.trackItems.getOrNull(it)?.label },
                            null
                        )
                    } else {
                        val item = viewModel.subtitleItems.getOrNull(index)
                        if (item != null) {
                            val builder = selector.buildUponParameters()
                            // Re-enables the text type, which an earlier null selection may have
                            // disabled, before pointing it at the chosen track.
                            builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                            builder.clearOverridesOfType(C.TRACK_TYPE_TEXT)
                            builder.addOverride(TrackSelectionOverride(item.group.mediaTrackGroup, item.trackIndex))
                            selector.setParameters(builder.build())
                            viewModel.setSubtitleIndex(index)
                            viewModel.callbackState.value.invoke(
                                viewModel.selectedIndex.value?.let { viewModel.trackItems.getOrNull(it)?.label },
                                item.label
                            )
                        }
                    }
                    Unit
                }
            3 -> {
                    val player = p1 as Player
                    val playWhenReady = player.playWhenReady
                    val playbackState = player.playbackState
                    val isSeeking = viewModel.statsCollector.enabled
                    val status = when (playbackState) {
                        1 -> PlaybackStatus.IDLE
                        2 -> PlaybackStatus.BUFFERING
                        3 -> if (playWhenReady) PlaybackStatus.PLAYING else PlaybackStatus.PAUSED
                        4 -> PlaybackStatus.ENDED
                        else -> PlaybackStatus.IDLE
                    }

                    // ready is true when statsCollector is enabled, or when playback is paused in
                    // the ready or ended state; states 1 to 4 are Media3's idle, buffering, ready
                    // and ended.
                    val ready = isSeeking ||
                            (!playWhenReady && (status == PlaybackStatus.PAUSED || status == PlaybackStatus.ENDED))

                    // The flag is written and limitState called only on a change, so repeated
                    // callbacks with the same result do nothing.
                    if (ready != viewModel.readyFlag.value) {
                        viewModel.readyFlag.value = ready
                        viewModel.limitState.value.invoke(ready)
                    }
                    Unit
                }
            4 -> {
                    val error = p1 as PlaybackException
                    // The node at the retry index decides whether the failing source is a torrent.
                    val fileName = viewModel.currentMedia.value?.let { stream ->
                        stream.nodes.getOrNull(viewModel.nodeIndex.intValue)
                    }
                    val isTorrent = fileName != null && fileName.startsWith("torrent://")
                    // 2004 is tested before the 2000s range so it always maps to ServerError;
                    // other 2000s errors are Network for ordinary sources, while for torrents the
                    // first matching cause's failure picks the kind, with no match or TIMEOUT
                    // giving Unknown.
                    viewModel.playbackErrorKind.value = when (error.errorCode) {
                        2004 -> PlaybackErrorKind.ServerError
                        in 2000 until 3000 -> if (isTorrent) {
                            when (findFirstMatchingCause(error)
                                ?.failure) {
                                null -> PlaybackErrorKind.Unknown
                                TorrentFailure.FAILURE -> PlaybackErrorKind.TorrentData
                                TorrentFailure.BROKEN_FILE -> PlaybackErrorKind.BrokenMedia
                                TorrentFailure.TIMEOUT -> PlaybackErrorKind.Unknown
                            }
                        } else {
                            PlaybackErrorKind.Network
                        }
                        in 3000 until 4000 -> PlaybackErrorKind.BrokenMedia
                        in 4000 until 5000 -> {
                            // Without an ExoPlaybackException or a renderer format the mime type
                            // is null, which MimeTypes.isAudio treats as not audio, so the error
                            // counts as VideoDecoding.
                            val codecName = (error as? ExoPlaybackException)?.rendererFormat?.sampleMimeType
                            if (MimeTypes.isAudio(codecName)) PlaybackErrorKind.AudioPlayback else PlaybackErrorKind.VideoDecoding
                        }
                        in 5000 until 6000 -> PlaybackErrorKind.AudioPlayback
                        else -> PlaybackErrorKind.Unknown
                    }
                    // The screen state and the stats flag are set before onError runs, so its
                    // handler observes the error state.
                    viewModel.playerState.value = PlayerScreenState.ERROR
                    viewModel.statsCollector.enabled = false
                    viewModel.onError.value.invoke()
                    Unit
                }
            5 -> {
                viewModel.isAudioOn.value = false
                Unit
            }
            else -> {
                val result = p1 as BufferCeiling
                // Any kind other than 0 to 5 lands here, so its argument must be a BufferCeiling;
                // nothing happens when there is no current channel or deferred.
                (viewModel.currentChannel?.deferred as kotlinx.coroutines.CompletableDeferred<Any?>?)?.complete(result)
                Unit
            }
        }
    }
}
