/*
 * Which queued hole punches still have data to free. When a playback session opens, the file's
 * data extents (byte ranges of the file that hold data) are read once; a queued piece none of
 * whose bytes lies in an extent is already a hole and is dropped from the releaser and the
 * punch queue. With no extents (unknown) every queued piece is kept.
 */
package planning

import budget.PieceGeometry

fun stillQueued(queued: Set<Int>, geometry: PieceGeometry, extents: List<LongRange>?): Set<Int> {
    if (extents == null) return queued
    val size = geometry.pieceSize.toLong()
    val first = geometry.firstPiece()
    return queued.filterTo(LinkedHashSet()) { piece ->
        // Byte range of the piece in the file, counted from the file's first piece.
        val start = (piece - first).toLong() * size
        val end = start + size - 1L
        extents.any { it.first <= end && start <= it.last }
    }
}
