/*
 * What one stream asks of its torrent at a moment, as HybridWindowScheduler plans its piece window
 * from it: the byte range being read (its start, the read cursor and the offsets of reads still
 * pending), the piece the cursor's run must reach (foot), the bytes the stream already has ahead,
 * the resume point it started from, the media duration, the pieces its file pins, its piece
 * bitfield (completed and seen pieces) and the pieces it holds reserved. A target is a snapshot:
 * a new one replaces it when the stream moves.
 */
package org.tordelor.torrent.libtorrent

class StreamTarget(
    val range: Range,
    val foot: Int?,
    val availableBytes: Long,
    val resume: Resume?,
    val duration: Long,
    val byFile: Set<Int>,
    val pieces: PieceBitfield,
    val reservedPieces: Set<Int>?,
) {
    /** Bytes [start] until [end] (exclusive) of the file, read at [cursor], with reads pending at [pendingOffsets]. */
    class Range(
        val start: Long,
        val end: Long,
        val cursor: Long,
        val pendingOffsets: List<Long>,
    ) {
        val nonEmpty: Boolean get() = end > start
    }

    /** Where the stream resumed: the media [position] (ms), its [bitrate] and the byte range it resumed with. */
    class Resume(
        val position: Long,
        val bitrate: Long,
        val range: Range,
    )
}
