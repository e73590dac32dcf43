/*
 * What the tracks panel (PlayerUiKt.TrackMenu) shows: the sections and entries of the playing
 * source (a CursorNavigator over its audio tracks, subtitle tracks and stream nodes), the cursor
 * (TvPlayerState.uiState) and the node that plays. TrackMenuActions carries the panel's choices
 * to TvPlayerState.
 */
package app.player

class TrackMenuState(
    val navigator: CursorNavigator,
    val cursor: PanelCursor,
    val selectedSource: Int,
)

class TrackMenuActions(
    val onAudio: (Int) -> Unit,
    val onSubtitle: (Int?) -> Unit,
    val onSource: (Int) -> Unit,
)
