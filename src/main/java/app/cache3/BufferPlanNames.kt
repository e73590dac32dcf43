/*
 * A buffer plan's fields under the names the hybrid window scheduler reads them by: the window's
 * first kept piece, the tail pieces added past the window's end (the eager pieces) and the bytes
 * the plan holds ahead of the playhead (its horizon).
 */
package app.cache3

val BufferPlan.firstPiece: Int get() = keepFromPiece()

val BufferPlan.eagerPieces: Int get() = bandPieces()

val BufferPlan.horizonBytes: Long get() = aheadBytes()
