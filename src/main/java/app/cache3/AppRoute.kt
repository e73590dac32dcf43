/*
 * What WindowPlanner.planReadAhead returns: the piece priorities to set, the deadlines of the
 * read-ahead pieces, and the read-ahead piece range itself.
 */
package app.cache3

data class AppRoute(
    val priorities: List<PiecePriorityChange>,
    val deadlines: List<PieceDeadline>,
    val readAheadRange: PieceRange,
)
