/*
 * Snapshot that bundles panel navigation and selection, the set of unsupported sources, the
 * playing state, episode neighbours and the app-hold flag into a single value.
 */
package app.player

data class PlayerKeyState(
    val trackSelectorOpen: Boolean,
    val controllerVisible: Boolean,
    val layout: CursorNavigator,
    val cursor: PanelCursor,
    val selection: PanelSelection,
    val unsupportedSources: LinkedHashSet<String>,
    val isPlaying: Boolean,
    val hasNextEpisode: Boolean,
    val hasPreviousEpisode: Boolean,
    val appHolds: Boolean,
)
