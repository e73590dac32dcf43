/*
 * Pairs a file index with a segment byte range; label and span are recomputed from range on every
 * read.
 */
package org.tordelor.torrent.libtorrent

import app.storage2.SegmentByteRange

/**
 * A segment to release: its owning file's index and its range. [label] is the segment's name and
 * [span] its inclusive first..last piece.
 */
internal data class SegmentReleaseCell(val fileIndex: Int, val range: SegmentByteRange) : SegmentCell(SegmentCell.Payload(range.payloadName)) {
    val label: String get() = range.payloadName
    val span: IntRange get() = range.firstPiece..range.lastPiece
}
