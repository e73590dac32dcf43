/*
 * The request a piece window plans for (SessionAccessor.plan): the stream it is for, whether that
 * stream is still bound to the session, and the pieces the reads want, from the piece holding the
 * start offset over the wanted count, clipped to the file. buildPlanRequest makes it from the
 * plan's input.
 */
package engine

import pieces.PlanInput
import streaming.BoundStream
import streaming.StreamBinding
import streaming.StreamKey

data class PlanRequest(
    val key: StreamKey,
    val bound: Boolean,
    val firstPiece: Int,
    val lastPiece: Int,
)

fun buildPlanRequest(key: StreamKey, binding: StreamBinding, input: PlanInput): PlanRequest {
    val layout = input.layout
    val offset = input.startOffset.coerceIn(0L, maxOf(0L, layout.fileLengthBytes - 1L))
    val first = layout.pieceIndexAt(offset)
    val last = minOf(first + maxOf(input.pieceCount, 1) - 1, layout.lastPieceIndex())
    return PlanRequest(key, binding is BoundStream, first, last)
}
