/*
 * An inclusive run of pieces, first to last: the stream's whole span, the pinned and read spans of
 * a release pass, a prefetch of one piece, the span a priority write covers.
 */
package budget

data class PieceSpan(
    val first: Int,
    val last: Int,
) {
    fun indices(): IntRange = first..last
}
