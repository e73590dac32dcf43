/*
 * Current audio, subtitle and source indices, where null means nothing is chosen; a null subtitle
 * maps to the off entry.
 */
package app.player

data class PanelSelection(
    val audio: Int?,
    val subtitle: Int?,
    val source: Int?
)
