/*
 * The pieces of a PieceRange as a Kotlin sequence of Ints, first to last; the planners
 * (WindowPlanner, HeadTailPlan) and the stream session filter and collect them.
 */
package app.cache3

fun PieceRange.pieces(): Sequence<Int> = (first..last).asSequence()
