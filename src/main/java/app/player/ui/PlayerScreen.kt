/*
 * The player screen (navigation's ActionDispatcher kind 8): it shows the playback that
 * PlaybackController started from the details hand-off, in a TvPlayerView over TvPlayerState's
 * ExoPlayer, with the title, the position and duration, the next-episode countdown (NextEpisodeCard)
 * and any error (what kind of error: PlaybackErrorKind); paused, the info panel (PlayerInfoPanel) shows
 * the title at the top.
 * Remote keys: centre/enter and the media keys play and pause (MediaKeyHandler), left and right
 * seek by ten seconds and, held, faster (PlayerUiKt.seekKey, with the seek bar ScrubProgress), the next and previous media keys
 * start the next or previous episode, down, menu or captions open the tracks panel (PlayerUiKt.TrackMenu: source,
 * audio, subtitles; it takes the keys while open), back leaves. Leaving stops the controller (the position is saved) and
 * reports a PlayerStop with the last position and duration through onAction (ExitGuard). Part of the
 * PlayerScreensKt facade.
 */
@file:JvmName("PlayerScreensKt")
@file:JvmMultifileClass
package app.player.ui

import android.view.KeyEvent as AndroidKeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import app.player.MediaKeyHandler
import app.player.NextEpisodeCard
import app.player.PlaybackController
import app.player.PlayerInfoPanel
import app.player.PlayerTitle
import app.player.PlayerStop
import app.player.ScrubProgress
import app.player.TrackMenu
import app.player.TvPlayerView
import app.player.ViewProviderHolder
import app.player.ExitGuard
import app.tvdetails.DelegatingAction
import app.player.openTrackPanel
import app.player.seekKey
import app.player.trackMenuActions
import app.player.trackMenuState
import app.player.trackPanelKey

@Composable
fun PlayerScreen(onAction: (Any?) -> Any?, controller: PlaybackController? = PlaybackController.current) {
    val state = controller?.state?.value
    val focus = remember { FocusRequester() }
    // Leaving goes through an ExitGuard (back runs a DelegatingAction): the PlayerStop with the
    // last position and duration goes to onAction, the next-episode countdown is dropped, then the
    // holder's release stops the controller (the position is saved).
    val guard = remember(controller, onAction) {
        ExitGuard({ stop -> onAction(stop) }, { controller?.stop() }, { focus.requestFocus() })
    }
    guard.holderProvider = {
        val player = state?.player
        val stop = PlayerStop(player?.currentPosition ?: 0L, player?.duration?.coerceAtLeast(0L) ?: 0L, player?.totalBufferedDuration ?: 0L, 0L)
        ViewProviderHolder(stop) { controller?.stop() }
    }
    val leave = remember(guard, state) { DelegatingAction(guard, { state?.cancelCountdown() }, 0) }
    val panelOpen = state?.trackPanelOpen?.value == true
    BackHandler(enabled = !panelOpen) { leave() }
    val keys = remember(state) {
        MediaKeyHandler({ play -> state?.player?.let { if (play) it.play() else it.pause() } }, false) { state?.player?.let { if (it.isPlaying) it.pause() else it.play() } }
    }
    Box(
        Modifier.fillMaxSize().background(Color.Black).focusRequester(focus).focusable().onKeyEvent { event ->
            val native = event.nativeKeyEvent
            val player = state?.player
            if (state != null && state.trackPanelOpen.value) {
                return@onKeyEvent native.action != AndroidKeyEvent.ACTION_DOWN || trackPanelKey(state, trackMenuActions(state), native.keyCode)
            }
            if (keys(event)) return@onKeyEvent true
            if (player != null && (native.keyCode == AndroidKeyEvent.KEYCODE_DPAD_LEFT || native.keyCode == AndroidKeyEvent.KEYCODE_DPAD_RIGHT)) {
                return@onKeyEvent seekKey(state, native)
            }
            if (player == null || native.action != AndroidKeyEvent.ACTION_DOWN) return@onKeyEvent false
            when (native.keyCode) {
                AndroidKeyEvent.KEYCODE_DPAD_DOWN, AndroidKeyEvent.KEYCODE_MENU, AndroidKeyEvent.KEYCODE_CAPTIONS -> { openTrackPanel(state); true }
                AndroidKeyEvent.KEYCODE_DPAD_CENTER, AndroidKeyEvent.KEYCODE_ENTER -> {
                    val next = state.onNextEpisode.value
                    if (state.countdown.intValue > 0 && next != null) {
                        state.cancelCountdown()
                        next()
                    } else if (player.isPlaying) player.pause() else player.play()
                    true
                }
                AndroidKeyEvent.KEYCODE_MEDIA_NEXT -> { state.onNextEpisode.value?.let { state.cancelCountdown(); it() }; true }
                AndroidKeyEvent.KEYCODE_MEDIA_PREVIOUS -> { state.onPreviousEpisode.value?.let { state.cancelCountdown(); it() }; true }
                else -> false
            }
        },
    ) {
        if (state != null) {
            AndroidView(factory = { TvPlayerView(it).apply { useController = false; player = state.player } }, Modifier.fillMaxSize())
        }
        val handOff = controller?.playing?.value
        Column(Modifier.align(Alignment.BottomStart).padding(32.dp)) {
            if (handOff != null) {
                val episode = handOff.episode
                Text(if (episode != null) "${handOff.item.title} · ${episode.number}. ${episode.title}" else handOff.item.title, color = Color.White, fontSize = 20.sp)
            }
            if (state != null) {
                Text("${formatTime(state.positionMs.longValue)} / ${formatTime(state.durationMs.longValue)}", color = Color.White, fontSize = 16.sp)
                if (state.playbackError.value != null) Text(state.playbackErrorKind.value?.message ?: "Ошибка воспроизведения", color = Color.White, fontSize = 16.sp)
            }
            controller?.failure?.value?.let { Text(it, color = Color.White, fontSize = 16.sp) }
        }
        // Paused, the info panel shows the title (and the episode) at the top.
        if (state != null && handOff != null && state.readyFlag.value) {
            val episode = handOff.episode
            val details = episode?.let { "Сезон ${handOff.resume.seasonNumber} · Серия ${it.number}. ${it.title}" }
            PlayerInfoPanel.InfoPanel(PlayerTitle(handOff.item.title, details), null, Modifier.align(Alignment.TopStart))
        }
        val seeking = state?.sessionState?.selection
        if (state != null && seeking != null) {
            ScrubProgress(seeking, state.player.currentPosition, Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(start = 32.dp, end = 32.dp, bottom = 120.dp))
        }
        val next = controller?.nextEpisode?.value
        val onNext = state?.onNextEpisode?.value
        if (state != null && next != null && onNext != null && state.countdown.intValue > 0) {
            NextEpisodeCard(next, state.countdown.intValue, { state.cancelCountdown(); onNext() }, { state.cancelCountdown() }, Modifier.align(Alignment.TopEnd).padding(32.dp))
        }
        if (state != null) {
            Box(Modifier.align(Alignment.CenterEnd)) {
                TrackMenu(
                    panelOpen, trackMenuState(state), trackMenuActions(state), state.trackItems.map { it.label },
                    state.subtitleItems.map { it.label }, state.sourceRows(), state.selectedIndex.value, state.selectedSubtitleIndex.value,
                )
            }
        }
    }
    LaunchedEffect(Unit) { focus.requestFocus() }
}

private fun formatTime(ms: Long): String {
    val total = ms / 1000L
    val hours = total / 3600L
    val minutes = total / 60L % 60L
    val seconds = total % 60L
    return if (hours > 0) "%d:%02d:%02d".format(hours, minutes, seconds) else "%02d:%02d".format(minutes, seconds)
}
