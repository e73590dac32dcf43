/*
 * Panel cursor state for choosing a source by index; the provider selector is always shown.
 */
package app.player

data class SelectSource(
    val index: Int,
    override val cursor: PanelCursor
) : PanelCursorLike {
    override val showProviderSelector get() = true
}
