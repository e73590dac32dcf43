/*
 * A TorrentSession's lease on a storage segment; a failed release invalidates the payload at the
 * segment's address.
 */
package org.tordelor.torrent.libtorrent

class SegmentLease(val segment: Segment) {
    data class Segment(val address: Long)
}
