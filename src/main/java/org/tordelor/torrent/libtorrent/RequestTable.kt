/*
 * Holds insertion-ordered in-flight and waiting request maps and a ready flag per cell.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.BucketKind
import app.torrent2.OwnerPurpose

class RequestTable(
    val cell: SegmentCell,
    val id: Long,
    val purpose: OwnerPurpose?,
) {
    val inFlight = LinkedHashMap<Any?, Any?>()

    val waiting = LinkedHashMap<Any?, Any?>()

    var ready = false

    /**
     * Holds back a priority change for a piece of the cell's segment while this table fences its
     * release (TorrentSession.releaseSegment): the last priority asked per piece waits in
     * [waiting]. False for a piece outside the segment, whose change goes through.
     */
    fun hold(piece: Int, priority: BucketKind): Boolean {
        val span = (cell as? SegmentReleaseCell)?.span ?: return false
        if (piece !in span) return false
        waiting[piece] = priority
        return true
    }

    /** The held priorities, piece to priority, applied again when the fence drops. */
    fun savedPriorities(): List<Pair<Int, BucketKind>> =
        waiting.map { (piece, priority) -> (piece as Int) to (priority as BucketKind) }

    /** The held pieces that were asked for (any priority but Ignore): wanted again when the fence drops. */
    fun heldPieces(): List<Int> = waiting.filterValues { it != BucketKind.Ignore }.keys.map { it as Int }
}
