/*
 * The pieces of a cache plan that still have to come, each with the deadline TorrentSession gives
 * it (TorrentFunctionRef case 16, when the plan shrinks): a piece's deadline grows with its
 * distance from the start of its range, one deadline step of milliseconds per piece, as the
 * extend case (15) counts it for the head.
 */
package app.content

import app.cache3.HeadTailPlan

class GatedPiece(val piece: Int, val deadlineMs: Int)

/** The unfinished pieces of [plan], head first, with their deadlines. */
fun gatedPieces(plan: HeadTailPlan, stepMs: Int, isFinished: (Int) -> Boolean): List<GatedPiece> {
    val gated = ArrayList<GatedPiece>()
    for (piece in plan.pieceIndices()) {
        if (isFinished(piece)) continue
        val start = if (piece in plan.head.first..plan.head.last) plan.head.first else plan.tail!!.first
        gated.add(GatedPiece(piece, (piece - start) * stepMs))
    }
    return gated
}
