/*
 * Panel cursor state for a subtitle choice; the index may be null and the provider selector is
 * always shown.
 */
package app.player

data class SelectSubtitleTrack(
    val index: Int?,
    override val cursor: PanelCursor,
) : PanelCursorLike {
    override val showProviderSelector get() = true
}
