/*
 * Decides whether a TV player key press is consumed, mostly around a seek overlay. While an
 * overlay is showing, Left and Right step-seek and schedule repeats, confirm commits, Back
 * discards, Down opens the menu in Playback mode, and play keys commit when the overlay is active.
 * With no overlay, it resolves a pending position from the torrent wait screen or the resume
 * prompt. It then opens the overlay in Waiting mode at that position, or in Playback mode at the
 * current position when focus allows it. After opening the overlay, it records the seek start and
 * hides the control view.
 */
package app.player

import android.view.KeyEvent
import android.view.View
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.tvdetails.WaitScreenState
import org.tordelor.tv.R

class PlayerKeyHandler2(
    private val enabled: Boolean,
    private val viewModel: TvPlayerState,
    private val controlsState: FlagState,
    private val overlayController: SeekOverlayController,
    private val player: ExoPlayer,
    private val torrentInfo: WaitScreenState?,
    private val positionProvider: Function0<Long?>,
    private val hasEpisodeList: Boolean,
    private val timeoutChecker: TimeoutChecker,
    private val isPreview: Boolean,
    private val fallbackHandler: Function1<KeyEvent, Boolean?>?
    ) : Function1<KeyEvent, Boolean> {

    override fun invoke(event: KeyEvent): Boolean {
        if (!enabled) return false
        val isLoading = viewModel.isLoading()
        val request = viewModel.currentRequest
        val seekPreview = viewModel.seekPreview
        // No key is taken while loading or while controlsState is set.
        if (isLoading || controlsState.isSet()) return false

        val keyCode = event.keyCode
        // -1 seeks back, 1 seeks forward, 0 for any other key
        val direction = when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> -1
            KeyEvent.KEYCODE_DPAD_RIGHT -> 1
            else -> 0
        }
        val isConfirm = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
        val overlay = overlayController.current()
        if (overlay != null) {
            return when {
                direction != 0 -> {
                    // Each press moves 10000 ms, which is 10 seconds.
                    seekByStep(direction, 10000L, player, overlayController, viewModel, isPreview)
                    scheduleRepeatSeek(overlayController, viewModel, player, isPreview, event, direction)
                    true
                }

                isConfirm -> {
                    // Confirm passes false as the last argument; the play keys below pass true.
                    commitSeek(viewModel, overlayController, fallbackHandler, isPreview, player, false)
                    true
                }

                keyCode == KeyEvent.KEYCODE_BACK -> {
                    seekPreview.clear()
                    overlayController.hide()
                    true
                }

                // In Waiting mode, Down is swallowed and changes nothing.
                keyCode == KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (overlay.mode == SeekOverlayMode.Playback) {
                        viewModel.isMenuOpen.value = true
                        seekPreview.clear()
                        overlayController.hide()
                    }
                    true
                }

                // Up is consumed with no action, so it never reaches other handlers while the
                // overlay is showing.
                keyCode == KeyEvent.KEYCODE_DPAD_UP -> true

                overlay.isActive() && keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                    commitSeek(viewModel, overlayController, fallbackHandler, isPreview, player, true)
                    true
                }

                overlay.isActive() && keyCode == KeyEvent.KEYCODE_HEADSETHOOK -> {
                    commitSeek(viewModel, overlayController, fallbackHandler, isPreview, player, true)
                    true
                }

                overlay.isActive() && keyCode == KeyEvent.KEYCODE_MEDIA_PLAY -> {
                    commitSeek(viewModel, overlayController, fallbackHandler, isPreview, player, true)
                    true
                }

                // Pause is consumed without committing the seek.
                overlay.isActive() && keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE -> true

                else -> false
            }
        }

        val isBuffering = player.playbackState == Player.STATE_BUFFERING
        var resumePrompt = viewModel.resumePrompt.value
        // The prompt counts only when it belongs to the current episode and is active.
        if (resumePrompt == null || resumePrompt.episodeId != request.episodeId || !resumePrompt.isActive) {
            resumePrompt = null
        }
        val waitPosition = torrentInfo?.pendingPosition
        var position = positionProvider()
        // The position is kept when it equals the torrent wait position or the player is
        // buffering. For example, 5000 with a wait position of 5000 is kept, but with no wait
        // position and a ready player it is dropped.
        if (position != null && (waitPosition == null || waitPosition != position) && !isBuffering) {
            position = null
        }
        // A null sourceUrl makes this comparison false, so only non-null, non-torrent URLs can
        // supply a resume position.
        val resumePosition = if (
            resumePrompt != null && isBuffering && resumePrompt.isResumable && !resumePrompt.isDismissed &&
            request.sourceUrl?.startsWith("torrent://") == false
        ) {
            resumePrompt.position
        } else {
            null
        }
        if (position == null) position = resumePosition
        if (position != null && isConfirm) {
            // Confirm on a pending position is consumed unless the torrent wait screen reports
            // busy.
            return !(torrentInfo != null && torrentInfo.isBusy())
        }

        val playerView = viewModel.playerViewHolder.current() as? TvPlayerView
        // whether the focused control lets this key open the seek overlay
        val canSeekFromFocus = run {
            if (playerView != null) {
                val controls = playerView.controlView
                if (controls != null && controls.isFullyVisible) {
                    val focused = playerView.findFocus() ?: return@run false
                    if (focused.id == R.id.exo_progress) {
                        return@run keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        for (view in generateSequence(focused) { it.parent as? View }) {
                            if (view.id == R.id.exo_center_controls || view.id == R.id.exo_bottom_bar) {
                                return@run true
                            }
                        }
                    }
                    return@run false
                }
            }
            direction != 0
        }

        // Without a duration, the key is not consumed.
        val duration = seekDuration(viewModel, isPreview, player) ?: return false
        // A pending position plus a direction opens the Waiting overlay, preferring the prompt's
        // position when a prompt exists.
        if (position != null && direction != 0) {
            overlayController.show(
                if (resumePrompt != null) resumePrompt.position else position,
                duration,
                SeekOverlayMode.Waiting
            )
        } else {
            // Playback seeking also needs focus permission, no torrent wait screen and no episode
            // list.
            if (!canSeekFromFocus || torrentInfo != null || hasEpisodeList) return false
            val timeoutElapsed = timeoutChecker.isElapsed()
            val isReady = player.playbackState == Player.STATE_READY
            player.playWhenReady
            // The player must be ready and the timeout must have elapsed.
            if (!isReady || !timeoutElapsed) return false
            overlayController.show(player.currentPosition, duration, SeekOverlayMode.Playback)
        }
        // The start position is recorded for both overlay modes.
        viewModel.seekStartPosition.update(player.contentPosition)
        playerView?.controlView?.hide()
        // Only Left and Right start a repeat; Up via the controls opens the overlay without
        // seeking.
        if (direction != 0) {
            scheduleRepeatSeek(overlayController, viewModel, player, isPreview, event, direction)
        }
        return true
    }
}
