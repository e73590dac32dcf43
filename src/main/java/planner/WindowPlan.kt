/*
 * The start plan of one peer window: the pieces it targets, the ones already held and the queued
 * ones outside the targets. TorrentSession builds one per peer window when it plans a start.
 */
package planner

data class WindowPlan(
    val targets: Set<Int>,
    val held: Set<Int>,
    val queued: List<Int>,
)
