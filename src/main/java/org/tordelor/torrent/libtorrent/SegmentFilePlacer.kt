/*
 * Lays one torrent file against a segment placement (PieceSelection.placer, used by WaylandPoller):
 * the file keeps its offset and length, the placement gives the segment format, and the file's
 * blocks are the steps its bytes take through the segments, never crossing a segment boundary or
 * the file's end (the same walk as ChunkProducer's).
 */
package org.tordelor.torrent.libtorrent

import app.storage2.EncodedDataSegment
import app.storage2.SegmentStorageFile
import app.storage2.SegmentStorageFormat

internal object SegmentFilePlacer {
    fun place(placement: Placement, file: SegmentStorageFile): FilePlacement = FilePlacement(file, placement.format)
}

/** A file placed in segment storage; [file] is the SegmentStorageFile it was placed from. */
internal class FilePlacement(val file: Any, val format: SegmentStorageFormat) {
    /** The blocks of the file's bytes from [start] to [end], one per segment they touch. */
    fun blocks(start: Long, end: Long): Sequence<EncodedDataSegment> = sequence {
        val source = file as SegmentStorageFile
        val fileStart = source.offsetBytes
        val fileEnd = fileStart + source.lengthBytes
        val last = fileStart + end
        var offset = fileStart + start
        while (offset < last) {
            val segment = offset / format.segmentLengthBytes
            val segmentStart = maxOf(fileStart, format.segmentLengthBytes * segment)
            val readEnd = minOf(format.segmentLengthBytes - offset % format.segmentLengthBytes, fileEnd - offset) + offset
            val length = minOf(readEnd, last) - offset
            yield(
                EncodedDataSegment(
                    segmentIndex = segment,
                    path = "f${source.index}-s$segment.mkv",
                    offsetBytes = offset - fileStart,
                    offsetInSegment = offset - segmentStart,
                    lengthBytes = length,
                    pieceIndex = (offset / format.pieceLengthBytes).toInt(),
                    lastPieceIndex = ((readEnd - 1) / format.pieceLengthBytes).toInt(),
                ),
            )
            offset += length
        }
    }
}
