/*
 * Holds the selected track section, its open state and item index.
 */
package app.player

data class PanelCursor(
    val section: TrackType = TrackType.entries.first(),
    val isOpen: Boolean = false,
    val itemIndex: Int = 0,
)
