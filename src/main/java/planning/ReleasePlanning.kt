/*
 * The session's release planners: which pieces of the stream to drop from disk to free a number of
 * bytes. planRelease and planBehindRelease walk the pieces behind the read point, oldest first, and
 * keep a margin of headroom and reserve bytes right behind it; planAheadRelease walks the pieces
 * ahead of an anchor, farthest first. A piece the keep test holds is never chosen. A plan is only
 * made when it reaches the minimum bytes; the shortfall is what stays unfreed. TorrentSession's
 * release pass and cache reconcile call them and hand the pieces to the releaser.
 */
package planning

import app.cache3.PieceRange
import budget.PieceSpan

/** Pieces chosen for release and the bytes still missing after them (0 when the want is met). */
data class ReleasePlan(val shortfall: Long, val pieces: List<Int>)

/**
 * Plans a release behind [readPiece] within [span]. The headroom and reserve bytes, rounded up to
 * whole pieces of [pieceBytes], stay on disk right behind the read piece. With no [availability]
 * known nothing is chosen and the whole want is short.
 */
fun planRelease(
    readPiece: Int,
    span: PieceSpan,
    availability: Any?,
    keep: (Int) -> Boolean,
    headroomBytes: Long,
    reserveBytes: Long,
    wantBytes: Long,
    minBytes: Long,
    pieceBytes: Int,
): ReleasePlan {
    val size = maxOf(1L, pieceBytes.toLong())
    val keptBehind = ((maxOf(0L, headroomBytes + reserveBytes) + size - 1L) / size).toInt()
    val last = minOf(span.last, readPiece - 1 - keptBehind)
    return collect(span.first..last, availability, keep, wantBytes, minBytes, size)
}

/** planRelease for the pieces behind [playPiece]: the two margins are kept right behind it. */
fun planBehindRelease(
    playPiece: Int,
    span: PieceSpan,
    availability: Any?,
    keep: (Int) -> Boolean,
    extraBytes: Long,
    behindBytes: Long,
    wantBytes: Long,
    minBytes: Long,
    pieceBytes: Int,
): ReleasePlan = planRelease(playPiece, span, availability, keep, extraBytes, behindBytes, wantBytes, minBytes, pieceBytes)

fun planBehindRelease(
    playPiece: Int,
    range: PieceRange,
    availability: Any?,
    keep: (Int) -> Boolean,
    extraBytes: Long,
    behindBytes: Long,
    wantBytes: Long,
    minBytes: Long,
    pieceBytes: Int,
): ReleasePlan =
    planBehindRelease(playPiece, PieceSpan(range.first, range.last), availability, keep, extraBytes, behindBytes, wantBytes, minBytes, pieceBytes)

/**
 * Plans a release ahead of [anchor] within [span], starting from the span's last piece and
 * walking back towards the anchor, so the pieces needed last go first.
 */
fun planAheadRelease(
    anchor: Int,
    span: PieceSpan,
    availability: Any?,
    keep: (Int) -> Boolean,
    wantBytes: Long,
    minBytes: Long,
    pieceBytes: Int,
): ReleasePlan {
    val size = maxOf(1L, pieceBytes.toLong())
    val first = maxOf(span.first, anchor + 1)
    return collect(span.last downTo first, availability, keep, wantBytes, minBytes, size)
}

fun planAheadRelease(
    anchor: Int,
    range: PieceRange,
    availability: Any?,
    keep: (Int) -> Boolean,
    wantBytes: Long,
    minBytes: Long,
    pieceBytes: Int,
): ReleasePlan = planAheadRelease(anchor, PieceSpan(range.first, range.last), availability, keep, wantBytes, minBytes, pieceBytes)

private fun collect(
    order: IntProgression,
    availability: Any?,
    keep: (Int) -> Boolean,
    wantBytes: Long,
    minBytes: Long,
    size: Long,
): ReleasePlan {
    val want = maxOf(0L, wantBytes)
    if (availability == null || want == 0L) return ReleasePlan(want, emptyList())
    val pieces = ArrayList<Int>()
    var bytes = 0L
    for (piece in order) {
        if (bytes >= want) break
        if (keep(piece)) continue
        pieces.add(piece)
        bytes += size
    }
    // A release smaller than the minimum is not made at all.
    if (bytes < minBytes) return ReleasePlan(want, emptyList())
    return ReleasePlan(maxOf(0L, want - bytes), pieces)
}
