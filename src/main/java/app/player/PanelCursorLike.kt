/*
 * A panel action that carries the cursor the track panel moves to (SelectSource,
 * SelectSubtitleTrack); PlayerKeyListener puts action.cursor into the panel's ui state.
 */
package app.player

interface PanelCursorLike {
    val cursor: PanelCursor
    val showProviderSelector: Boolean
}
