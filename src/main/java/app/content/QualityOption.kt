/*
 * One selectable quality entry, flagged when it is the current source.
 */
package app.content

data class QualityOption(
    val sourceId: String,
    val label: String,
    val current: Boolean,
    val title: String
)
