/*
 * One step of a file's bytes in segment storage: the segment it lies in, that segment's file name,
 * where the step starts in the file and in the segment, its length and the pieces it spans.
 * ChunkProducer emits them for a read; WaylandPoller yields them as a placed file's blocks.
 */
package app.storage2

data class EncodedDataSegment(
    val segmentIndex: Long,
    val path: String,
    val offsetBytes: Long,
    val offsetInSegment: Long,
    val lengthBytes: Long,
    val pieceIndex: Int,
    val lastPieceIndex: Int,
)
