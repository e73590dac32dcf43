/*
 * Turns remote and keyboard key events for the TV player into one PlayerAction and then carries it
 * out. PlayerViewBinder wires the play/pause view and the transport controls, then installs a
 * PlayerKeyListener as the activity's key handler, passing it the same callbacks and flags. The
 * listener lets the model's position listener and an optional play/pause handler claim the event
 * first. Otherwise it picks an action from the key code, the event phase and a snapshot of the
 * panel state, writes any cursor that action carries into the model's UI state, runs the side
 * effect and reports whether the event was consumed. Flags such as isPlaying and hasNext are fixed
 * for the listener's whole lifetime.
 */
package app.player

import android.view.KeyEvent
import android.view.View
import androidx.media3.exoplayer.ExoPlayer
import app.audio.SourceRow
import app.tvdetails.StartupScreen
import app.tvdetails.WaitScreenState
import org.tordelor.torrent.libtorrent.AppSupport
import org.tordelor.tv.R

class PlayerViewBinder(
    private val controls: TransportControlViewBinding,
    private val hasNext: Boolean,
    private val hasPrevious: Boolean,
    private val onNext: () -> Unit,
    private val onPreviousEpisode: () -> Unit,
    private val onTogglePlay: () -> Unit,
    private val model: TvPlayerState,
    private val onPlayPause: ((Boolean) -> Unit)?,
    private val trackSelection: CursorNavigator,
    private val stateHolder: Window,
    private val items: List<SourceRow>,
    private val isPlaying: Boolean,
    private val sessionOptions: WaitScreenState?,
    private val mediaLoader: StartupScreen?,
    private val player: ExoPlayer,
    private val onSelect: (String) -> Unit,
) : (PlayerActivity) -> Unit {

    override fun invoke(pv: PlayerActivity) {
        val playPause = pv.findViewById<View>(R.id.exo_play_pause)
        playPause?.setOnClickListener { onTogglePlay() }
        // The controls and the key listener get the same hasNext and hasPrevious values, so the
        // on-screen buttons and the media keys agree on which episodes exist.
        controls.hasNext = hasNext
        controls.hasPrevious = hasPrevious
        controls.onNext = onNext
        controls.onPrevious = onPreviousEpisode
        pv.keyEventHandler = PlayerKeyListener(
            model,
            onPlayPause,
            pv,
            trackSelection,
            stateHolder,
            items,
            isPlaying,
            hasNext,
            hasPrevious,
            sessionOptions,
            mediaLoader,
            onTogglePlay,
            onNext,
            onPreviousEpisode,
            player,
            onSelect,
        )
    }
}

class PlayerKeyListener(
    private val model: TvPlayerState,
    private val onPlayPause: ((Boolean) -> Unit)?,
    private val holder: PlayerActivity,
    private val trackSelection: CursorNavigator,
    private val stateHolder: Window,
    private val items: List<SourceRow>,
    private val isPlaying: Boolean,
    private val hasNext: Boolean,
    private val hasPrevious: Boolean,
    private val sessionOptions: WaitScreenState?,
    private val mediaLoader: StartupScreen?,
    private val onTogglePlay: () -> Unit,
    private val onNext: () -> Unit,
    private val onPreviousEpisode: () -> Unit,
    private val player: ExoPlayer,
    private val onSelect: (String) -> Unit,
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        // The model gets the first chance at every event; when its position listener returns true,
        // nothing below runs.
        if (model.positionListener(event)) return true

        // Media play/pause keys go straight to the caller when it handles them.
        val state = when (event.keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY -> true
            KeyEvent.KEYCODE_MEDIA_PAUSE -> false
            else -> null
        }
        val handler = onPlayPause
        if (state != null && handler != null) {
            // Only the first down press calls the handler, but up events and auto-repeats are
            // still returned as consumed, so no other code sees them.
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                handler(state)
            }
            return true
        }

        val keyCode = event.keyCode
        val isDown = event.action == KeyEvent.ACTION_DOWN
        val isRepeat = event.repeatCount > 0
        val active = model.isActive()
        val controllerVisible = holder.isControllerFullyVisible
        val panel = model.uiState.value
        // Indices of sources that cannot be picked.
        val disabledSources = items.indices.filterTo(LinkedHashSet()) { items[it].unsupported }
        // A waiting or startup screen is shown over the player.
        val sessionMode = sessionOptions != null || mediaLoader != null
        // The snapshot holds values read at this moment and is what the AppSupport cursor helpers
        // work from.
        val keyState = PlayerKeyState(
            active,
            controllerVisible,
            trackSelection,
            panel,
            stateHolder,
            disabledSources,
            isPlaying,
            hasNext,
            hasPrevious,
            sessionMode,
        )
        val isOpen = panel.isOpen

        // While a waiting or startup screen is shown, only the play/pause keys can act. Back is
        // left as NoOpAction, and every other key becomes ConsumeAction.
        val action: PlayerAction = if (sessionMode) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> NoOpAction
                KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_ENTER,
                KeyEvent.KEYCODE_HEADSETHOOK,
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                    if (isDown && !isRepeat) TogglePlayPause else ConsumeAction
                }
                KeyEvent.KEYCODE_MEDIA_PLAY -> {
                    // Play toggles only when paused and Pause only when playing, so a Play press
                    // during playback is swallowed instead of pausing.
                    if (isDown && !isRepeat && !player.isPlaying) TogglePlayPause else ConsumeAction
                }
                KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                    if (isDown && !isRepeat && player.isPlaying) TogglePlayPause else ConsumeAction
                }
                else -> ConsumeAction
            }
        } else {
            when (keyCode) {
                // Back unwinds one step per press: an open panel goes back to its section, then
                // the track selector closes, then the controller hides. With no controller shown,
                // Back is left as NoOpAction.
                KeyEvent.KEYCODE_BACK ->
                    when {
                        active -> {
                            val closeAction = if (isOpen) MoveCursor(PanelState(panel.section)) else CloseTrackSelector
                            // The action is chosen for the up event as well, but only the down
                            // press carries it out; the matching up is consumed so it cannot cause
                            // a second step.
                            if (isDown) closeAction else ConsumeAction
                        }
                        !controllerVisible -> NoOpAction
                        isDown -> HideControllerAction
                        else -> ConsumeAction
                    }
                KeyEvent.KEYCODE_HEADSETHOOK,
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ->
                    if (isDown && !isRepeat) TogglePlayPause else ConsumeAction
                KeyEvent.KEYCODE_CAPTIONS ->
                    if (isDown) ToggleTrackSelector else ConsumeAction
                KeyEvent.KEYCODE_MEDIA_NEXT ->
                    if (isDown && !isRepeat && hasNext) NextEpisodeAction else ConsumeAction
                KeyEvent.KEYCODE_MEDIA_PREVIOUS ->
                    if (isDown && !isRepeat && hasPrevious) PreviousEpisode else ConsumeAction
                KeyEvent.KEYCODE_MEDIA_PLAY ->
                    if (isDown && !player.isPlaying) TogglePlayPause else ConsumeAction
                KeyEvent.KEYCODE_MEDIA_PAUSE ->
                    if (isDown && player.isPlaying) TogglePlayPause else ConsumeAction
                KeyEvent.KEYCODE_DPAD_UP ->
                    if (active) {
                        // Repeats are not filtered here, so holding the key moves the cursor once
                        // for each auto-repeat.
                        val moved = AppSupport.advanceCursor(keyState, -1)
                        if (isDown) moved else ConsumeAction
                    } else {
                        NoOpAction
                    }
                KeyEvent.KEYCODE_DPAD_DOWN ->
                    if (active && (isOpen || trackSelection.sections.isNotEmpty())) {
                        val moved = AppSupport.advanceCursor(keyState, 1)
                        if (isDown) moved else ConsumeAction
                    } else {
                        NoOpAction
                    }
                KeyEvent.KEYCODE_DPAD_LEFT ->
                    when {
                        active -> {
                            val closeAction = if (isOpen) MoveCursor(PanelState(panel.section)) else CloseTrackSelector
                            if (isDown) closeAction else ConsumeAction
                        }
                        controllerVisible -> NoOpAction
                        // When the selector is inactive, the controller is hidden and the c0()
                        // check passes, this seeks back 10 000 ms; repeats are allowed, so holding
                        // the key keeps seeking.
                        isDown && (player as a4.i_2).c0() -> SeekDelta(-10_000L)
                        else -> ConsumeAction
                    }
                KeyEvent.KEYCODE_DPAD_RIGHT ->
                    when {
                        active ->
                            if (isOpen) {
                                ConsumeAction
                            } else {
                                val current = AppSupport.resolveCurrent(keyState)
                                if (isDown) current else ConsumeAction
                            }
                        controllerVisible -> NoOpAction
                        isDown && (player as a4.i_2).c0() -> SeekDelta(10_000L)
                        else -> ConsumeAction
                    }
                KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_ENTER ->
                    if (active) {
                        val selection = if (isOpen) {
                            val section = panel.section
                            val preparedIndex = trackSelection.clampIndex(panel)
                            // A null from clampIndex makes the press a plain ConsumeAction, so the
                            // item list is never indexed.
                            if (preparedIndex == null) {
                                ConsumeAction
                            } else {
                                val cursor = PanelState(section)
                                when (val item = trackSelection.itemsOf(section)[preparedIndex]) {
                                    is AudioTrackItem -> SelectAudioTrack(item.track, cursor)
                                    SubtitlesOffItem -> SelectSubtitleTrack(null, cursor)
                                    is SubtitleTrackItem -> SelectSubtitleTrack(item.track, cursor)
                                    is SourceItem ->
                                        if (!disabledSources.contains(item.index)) {
                                            SelectSource(item.index, cursor)
                                        } else {
                                            ConsumeAction
                                        }
                                }
                            }
                        } else {
                            AppSupport.resolveCurrent(keyState)
                        }
                        // Selections ignore repeats, so holding Enter cannot pick the same item
                        // twice.
                        if (isDown && !isRepeat) selection else ConsumeAction
                    } else {
                        when {
                            // With the selector inactive, Enter toggles playback only while the
                            // controller is hidden; when the controller is shown, the key is left
                            // as NoOpAction.
                            controllerVisible -> NoOpAction
                            isDown && !isRepeat -> TogglePlayPause
                            else -> ConsumeAction
                        }
                    }
                else -> NoOpAction
            }
        }
        when {
            // Every CursorAction writes its cursor into uiState before the side effect runs, which
            // is why MoveCursor needs no work in the branch below.
            action is CursorAction -> {
                model.uiState.value = action.cursor
            }
        }
        when (action) {
            NoOpAction, ConsumeAction -> Unit
            CloseTrackSelector -> model.setActive(false)
            ToggleTrackSelector -> model.errorListener()
            is MoveCursor -> Unit
            is SelectAudioTrack -> model.bufferListener(action.track)
            is SelectSubtitleTrack -> model.seekListener(action.track)
            is SelectSource -> items.getOrNull(action.index)?.let { onSelect(it.sourceId) }
            is SeekDelta -> model.resumeStore.handle { player.seekTo(player.currentPosition + action.deltaMs) }
            TogglePlayPause -> onTogglePlay()
            HideControllerAction -> holder.hideController()
            NextEpisodeAction -> onNext()
            PreviousEpisode -> onPreviousEpisode()
        }
        // The chosen action's own consumesEvent flag decides whether the key goes on to other
        // handlers.
        return action.consumesEvent
    }
}
