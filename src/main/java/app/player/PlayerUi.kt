/*
 * The player's tracks panel: TrackMenu lists the sections of the playing source (source nodes,
 * audio, subtitles; CursorNavigator keeps those that have entries) on the right of the player
 * screen, the open section with its entries, the chosen entry marked and the cursor's entry lit.
 * trackPanelKey moves the cursor (TvPlayerState.uiState) by the remote's keys and hands a choice
 * to the TrackMenuActions (TvPlayerState's selectAudioTrack, selectSubtitleTrack, selectSource). PlayerScreen opens the
 * panel with Down, Menu or Captions and shows it while TvPlayerState.trackPanelOpen is set.
 * NextEpisodeCard is the card of the next-episode countdown; seekKey is the seek keys' handler.
 */
@file:JvmName("PlayerUiKt")
package app.player

import android.view.KeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.HandlerCompat
import androidx.media3.exoplayer.ExoPlayer
import app.anime.Episode
import app.audio.SourceRow

private val SectionTitles = mapOf(TrackType.Quality to "Источник", TrackType.Audio to "Аудио", TrackType.Subtitles to "Субтитры")

/**
 * The panel for [state]'s tracks; nothing while it is closed. [actions] are what its entries
 * choose (trackPanelKey carries them out on the remote's keys).
 */
@Composable
fun TrackMenu(
    visible: Boolean,
    state: TrackMenuState,
    actions: TrackMenuActions,
    audio: List<String>,
    subtitles: List<String>,
    sources: List<SourceRow>,
    selectedAudio: Int?,
    selectedSubtitle: Int?,
) {
    if (!visible) return
    Column(Modifier.width(360.dp).fillMaxHeight().background(Color(0xE0101010)).padding(24.dp)) {
        Text("Дорожки", color = Color.White, fontSize = 22.sp)
        for (section in state.navigator.sections) {
            val focused = state.cursor.section == section
            val selected = when (section) {
                TrackType.Quality -> "  " + (sources.getOrNull(state.selectedSource)?.label ?: "")
                TrackType.Audio -> "  " + (selectedAudio?.let { audio.getOrNull(it) } ?: "")
                TrackType.Subtitles -> "  " + (selectedSubtitle?.let { subtitles.getOrNull(it) } ?: "Выкл.")
            }
            SectionHeader((if (focused && !state.cursor.isOpen) "> " else "") + SectionTitles.getValue(section) + selected, 0L)
            if (focused && state.cursor.isOpen) {
                // The open section's entries (ListItemContent draws each), below its title and
                // above the other sections; the cursor's entry is kept in view.
                val listState = rememberLazyListState()
                val row = state.cursor.itemIndex
                LaunchedEffect(row) {
                    if (listState.layoutInfo.visibleItemsInfo.none { it.index == row }) listState.scrollToItem(row)
                }
                val chosen = if (section == TrackType.Quality) state.selectedSource else selectedAudio
                val entries = LazyListContent(state.navigator.itemsOf(section), state.cursor, row, audio, chosen, selectedSubtitle, subtitles, sources)
                LazyColumn(Modifier.weight(1f, fill = false), listState, content = entries as LazyListScope.() -> Unit)
            }
        }
    }
}

/** A section title of the panel, with [value] after it when above 0. */
@Composable
fun SectionHeader(title: String, value: Long) {
    Text(if (value > 0L) "$title ($value)" else title, color = Color.White, fontSize = 18.sp, modifier = Modifier.padding(top = 12.dp, bottom = 4.dp))
}

/** A source row of the source section. */
@Composable
fun OptionItem(source: SourceRow, selected: Boolean) {
    OptionContent(source, 0L, selected)
}

/** A source row's content: its label and, when [positionMs] is set, the place it continues from. */
@Composable
fun OptionContent(source: SourceRow, positionMs: Long, selected: Boolean) {
    val from = if (positionMs > 0L) " · с %d:%02d".format(positionMs / 60_000L, positionMs / 1000L % 60L) else ""
    ChoiceChip(sourceLabel(source) + from, selected, false, Modifier)
}

/** A source's label, marked when the device can't play it. */
fun sourceLabel(source: SourceRow) = if (source.unsupported) source.label + " (не поддерживается)" else source.label

/** One entry of the panel: the chosen one is ticked, the cursor's one lit. */
@Composable
fun ChoiceChip(label: String, selected: Boolean, lit: Boolean, modifier: Modifier) {
    Text(
        (if (selected) "✓ " else "   ") + label,
        color = if (lit) Color.Black else Color.White,
        fontSize = 16.sp,
        modifier = modifier.background(if (lit) Color.White else Color.Transparent).padding(horizontal = 8.dp, vertical = 4.dp),
    )
}

/** The panel's state for [player]: its sections and cursor. */
fun trackMenuState(player: TvPlayerState): TrackMenuState =
    TrackMenuState(
        CursorNavigator(player.trackItems.size, player.subtitleItems.size, player.currentMedia.value?.nodes?.size ?: 0),
        player.uiState.value,
        player.nodeIndex.intValue,
    )

/** The panel's choices, carried out by [player]. */
fun trackMenuActions(player: TvPlayerState): TrackMenuActions =
    TrackMenuActions(player::selectAudioTrack, player::selectSubtitleTrack, player::selectSource)

/** Opens the panel on its first section. */
fun openTrackPanel(player: TvPlayerState) {
    val sections = trackMenuState(player).navigator.sections
    if (sections.isEmpty()) return
    player.uiState.value = PanelCursor(sections.first())
    player.trackPanelOpen.value = true
}

/**
 * One key press (a down event's [keyCode]) on the open panel. Closed section list: up and down
 * move between sections, right and enter open one at its chosen entry, back and left close the
 * panel. Open section: up and down move between entries, enter chooses one (the section closes
 * on it), back and left return to the section list. Every other key is kept from the player.
 */
fun trackPanelKey(player: TvPlayerState, actions: TrackMenuActions, keyCode: Int): Boolean {
    val state = trackMenuState(player)
    val navigator = state.navigator
    val cursor = navigator.sections.getOrNull(navigator.nearestSectionIndex(state.cursor) ?: -1)
        ?.let { if (it == state.cursor.section) state.cursor else PanelCursor(it) } ?: run {
        player.trackPanelOpen.value = false
        return true
    }
    val sectionIndex = navigator.sections.indexOf(cursor.section)
    when (keyCode) {
        KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> {
            val step = if (keyCode == KeyEvent.KEYCODE_DPAD_UP) -1 else 1
            player.uiState.value = if (cursor.isOpen) {
                cursor.copy(itemIndex = (cursor.itemIndex + step).coerceIn(0, navigator.itemsOf(cursor.section).size - 1))
            } else {
                PanelCursor(navigator.sections[(sectionIndex + step).coerceIn(0, navigator.sections.size - 1)])
            }
        }
        KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
            if (!cursor.isOpen) {
                val selection = PanelSelection(player.selectedIndex.value, player.selectedSubtitleIndex.value, state.selectedSource)
                player.uiState.value = navigator.cursorOf(cursor.section, selection)
            } else if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                val index = navigator.clampIndex(cursor) ?: return true
                when (val item = navigator.itemsOf(cursor.section)[index]) {
                    is AudioIndex -> actions.onAudio(item.index)
                    is SubtitleIndex -> actions.onSubtitle(item.index)
                    is SourceIndex -> actions.onSource(item.index)
                    else -> actions.onSubtitle(null)
                }
                player.uiState.value = PanelCursor(cursor.section)
            }
        }
        KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_LEFT ->
            if (cursor.isOpen) player.uiState.value = PanelCursor(cursor.section) else player.trackPanelOpen.value = false
    }
    return true
}

/**
 * A left or right key event ([event]) on the player: a press seeks ten seconds back or on; held,
 * the key keeps seeking in the growing steps of a LongPressRepeater (10 s, then 30 s after a
 * second, 60 s after three; its steps pass ExoPlayerPredicate, which drops them once the seek
 * selection has changed) while its repeats come in, and the release stops it. The seek selection
 * (TvPlayerState.sessionState) runs from the place the first press left to the latest target and
 * goes a moment after the release. Before the duration is known a press only seeks.
 */
fun seekKey(player: TvPlayerState, event: KeyEvent): Boolean {
    val tracker = player.playbackQueue
    val direction = if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) -1 else 1
    val exo = player.player
    val selection = player.sessionState
    when {
        event.action == KeyEvent.ACTION_UP -> {
            tracker.clear()
            // The seek bar stays a moment after the key is let go.
            HandlerCompat.postDelayed(tracker.handler, { selection.reset() }, selection, 1500L)
        }
        event.repeatCount == 0 -> {
            tracker.clear()
            tracker.handler.removeCallbacksAndMessages(selection)
            if (exo.duration <= 0L) {
                exo.seekTo((exo.currentPosition + direction * 10_000L).coerceAtLeast(0L))
                return true
            }
            if (selection.selection == null) selection.select(exo.currentPosition, exo.duration, DrawTarget.Playback)
            applySeek(direction, 10_000L, exo, selection, player, true)
            val step = ExoPlayerPredicate(direction, selection.selection.opening, exo, selection, player, true)
            tracker.pending = LongPressRepeater(tracker, ButtonKey(event.deviceId, event.keyCode, event.scanCode), event.downTime, step)
            tracker.pending.schedule()
        }
        else -> tracker.pending?.let {
            it.lastPressTime = event.eventTime
            it.schedule()
        }
    }
    return true
}

/**
 * One seek step of [stepMs] in [direction] (-1 back, 1 on) from the selection's target, kept
 * within the title; the selection moves there and, when [enabled], the player too.
 */
fun applySeek(direction: Int, stepMs: Long, player: ExoPlayer, holder: SelectionHolder, state: TvPlayerState, enabled: Boolean) {
    val selection = holder.selection ?: return
    val target = (selection.positionMs + direction * stepMs).coerceIn(0L, selection.durationMs)
    holder.setSelection(Selection.copy(selection, selection.startMs, target, 0L, 16))
    if (enabled && !state.isFinished()) player.seekTo(target)
}

/**
 * The card shown while the next episode counts down at the end of one: the seconds left and the
 * episode's number and title. OK (or a click) plays it at once through [onPlay]; back stays on
 * this episode through [onDismiss].
 */
@Composable
fun NextEpisodeCard(episode: Episode, secondsLeft: Int, onPlay: (Episode) -> Unit, onDismiss: () -> Unit, modifier: Modifier) {
    BackHandler { onDismiss() }
    Column(modifier.width(360.dp).background(Color(0xE0101010)).clickable { onPlay(episode) }.padding(20.dp)) {
        Text("Следующая серия через $secondsLeft с", color = Color.White, fontSize = 16.sp)
        Text("${episode.number}. ${episode.title}", color = Color.White, fontSize = 20.sp)
        Text("ОК — смотреть сейчас, Назад — остаться", color = Color(0xFFB0B0B0), fontSize = 14.sp)
    }
}

/**
 * The panel's open [section] on its own (ControlsAction draws it): the section's title with its
 * chosen entry, then its entries [labels], the cursor's one ([index]) lit. The chosen entry is
 * [selectedAudio] of [audio] in the audio section, [selectedSubtitle] of [subtitles] (none: off)
 * in the subtitle section; in the source section [sources] mark the entries the device can't play.
 */
@Composable
fun TrackSelector(
    section: TrackType,
    labels: List<String>,
    index: Int?,
    audio: List<String>,
    subtitles: List<String>,
    sources: List<SourceRow>,
    selectedAudio: Int?,
    selectedSubtitle: Int?,
) {
    val chosen = when (section) {
        TrackType.Quality -> null
        TrackType.Audio -> selectedAudio
        TrackType.Subtitles -> selectedSubtitle
    }
    val chosenLabel = when (section) {
        TrackType.Quality -> ""
        TrackType.Audio -> selectedAudio?.let { audio.getOrNull(it) } ?: ""
        TrackType.Subtitles -> selectedSubtitle?.let { subtitles.getOrNull(it) } ?: "Выкл."
    }
    Column(Modifier.width(360.dp).background(Color(0xE0101010)).padding(24.dp)) {
        SectionHeader(SectionTitles.getValue(section) + if (chosenLabel.isEmpty()) "" else "  $chosenLabel", 0L)
        labels.forEachIndexed { i, label ->
            val unsupported = section == TrackType.Quality && sources.getOrNull(i)?.unsupported == true
            ChoiceChip(if (unsupported) "$label (не поддерживается)" else label, i == chosen, i == index, Modifier)
        }
    }
}

/**
 * A line of the info panel about what is playing (PlayerCommandAction draws it): the media's id
 * and type, whether the next episode starts by itself and whether playback runs or is paused.
 */
@Composable
fun SettingsItem(mediaId: String, mediaType: String, autoPlay: Boolean, playWhenReady: Boolean) {
    Column(Modifier.padding(vertical = 4.dp)) {
        Text("$mediaType · $mediaId", color = Color.White, fontSize = 16.sp)
        Text(
            (if (autoPlay) "Автовоспроизведение: вкл." else "Автовоспроизведение: выкл.") + " · " +
                if (playWhenReady) "Воспроизведение" else "Пауза",
            color = Color(0xFFB0B0B0),
            fontSize = 14.sp,
        )
    }
}
