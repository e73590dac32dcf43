/*
 * What a caller of SessionAccessor.plan asks the window to plan from: the byte offset the reads
 * start at, how many pieces from there it wants covered, and the pieces already planned (those are
 * not planned again).
 */
package pieces

data class PiecePlan(
    val startOffset: Long,
    val pieceCount: Int,
    val pieces: List<Int>,
)
