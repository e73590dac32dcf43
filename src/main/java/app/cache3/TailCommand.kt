/*
 * What WindowPlanner.adjustTail does with the tail range of a head/tail plan: leave it, drop it,
 * or move its start to a byte offset.
 */
package app.cache3

sealed interface TailCommand {
    data object Unchanged : TailCommand

    data object Drop : TailCommand

    data class StartAt(val offsetBytes: Long) : TailCommand
}
