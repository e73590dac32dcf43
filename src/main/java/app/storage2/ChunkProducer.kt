/*
 * Walks a byte range of one file in steps that never cross a segment boundary or the file's end.
 * Each step emits one chunk with its position in the file, in the segment and the pieces it spans.
 * With 100-byte segments and a file starting at byte 250, reading 300 bytes emits 50 bytes of
 * segment 2, then 100 each of segments 3 and 4, then 50 of segment 5.
 */
package app.storage2

import org.tordelor.torrent.libtorrent.FilePlacement
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Splits a payload range of [file] into one [EncodedDataSegment] per segment it touches.
 */
internal fun produceChunks(
  file: FilePlacement,
  payloadStart: Long,
  length: Long,
): Flow<EncodedDataSegment> = flow {
  val placement = file.format as SegmentStorageFormat
  val source = file.file as SegmentStorageFile
  val fileStart = source.offsetBytes
  val fileEnd = fileStart + source.lengthBytes
  val end = fileStart + payloadStart + length
  var offset = fileStart + payloadStart
  while (offset < end) {
    val segment = offset / placement.segmentLengthBytes
    // Clamping to the file start makes offsetInSegment count from the file's start when the file
    // begins mid-segment.
    val segmentStart = maxOf(fileStart, placement.segmentLengthBytes * segment)
    // End of the segment or of the file, whichever comes first.
    val readEnd = minOf(placement.segmentLengthBytes - offset % placement.segmentLengthBytes, fileEnd - offset) + offset
    val readLength = minOf(readEnd, end) - offset
    val chunk = EncodedDataSegment(
      segmentIndex = segment,
      path = "f${source.index}-s$segment.mkv",
      offsetBytes = offset - fileStart,
      offsetInSegment = offset - segmentStart,
      lengthBytes = readLength,
      pieceIndex = (offset / placement.pieceLengthBytes).toInt(),
      lastPieceIndex = ((readEnd - 1) / placement.pieceLengthBytes).toInt(),
    )
    emit(chunk)
    offset += readLength
  }
}
