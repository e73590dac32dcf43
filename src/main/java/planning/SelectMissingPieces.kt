/*
 * Chooses the pieces a prefetch still has to ask for (TorrentSession.requestMissingPrefetch):
 * candidates in their order that the piece state still needs, that are not finished and have no
 * deadline yet, within lookahead pieces of the first such candidate, at most batchSize and limit
 * of them.
 */
package planning

import app.cache3.FileLayout
import pieces.PieceRequest
import pieces.PieceState
import pieces.PieceUrgency

fun selectMissingPieces(
    pieceState: PieceState,
    layout: FileLayout,
    lookahead: Int,
    batchSize: Int,
    isFinished: (Int) -> Boolean,
    hasDeadline: (Int) -> Boolean,
    candidates: Set<Int>,
    limit: Int,
): List<PieceRequest> {
    val last = layout.lastPieceIndex()
    val open = candidates.filter { it <= last && !isFinished(it) && !hasDeadline(it) && pieceState.needs(it) }
    val first = open.firstOrNull() ?: return emptyList()
    // Example: first missing piece 10 and a lookahead of 4 keep pieces 10..13.
    return open.asSequence()
        .filter { it < first + maxOf(1, lookahead) }
        .take(maxOf(0, minOf(batchSize, limit)))
        .map { PieceRequest(it, PieceUrgency.Default) }
        .toList()
}
