/*
 * A TorrentSession's lease on a storage segment; a failed release invalidates the payload at the
 * segment's address.
 */
package org.tordelor.torrent.libtorrent

class SegmentLease(val segment: Segment) {
    data class Segment(val address: Long)

    /** The cache root a leased session's files are kept under: the segment storage root (TicketCache). */
    val cacheId: String get() = "cache:924c5c93-86d2-4907-a57a-1bdc17cff1fb"
}
