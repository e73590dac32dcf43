/*
 * Pairs a stored entry with its provider row id and its browsable flag.
 */
package app.watchnext

data class WatchNextRow(
    val rowId: Long,
    val browsable: Boolean,
    val entry: WatchNextEntry,
)
