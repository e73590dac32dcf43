/*
 * One source of the tracks panel's source section: a stream node of the playing title (its URL
 * as sourceId), the label the panel shows, and whether it can be picked. PlayerKeyListener and
 * the panel pass sourceId on when a row is chosen; PlayerUiKt.OptionItem draws a row.
 */
package app.audio

data class SourceRow(
    val sourceId: String,
    val label: String,
    val unsupported: Boolean,
)
