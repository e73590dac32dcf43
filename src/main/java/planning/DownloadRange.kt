/*
 * The pieces of a file to download from a read offset: from the piece holding [start] to the
 * piece holding the last byte of the read-ahead, clamped to the file and, when a last piece key
 * is set, to that piece. TorrentSession.createWindowPlan builds its window from it.
 */
package planning

import app.cache3.FileLayout
import app.cache3.PieceRange

// Example: 1 MiB pieces, start 0 and a read-ahead of 3 MiB give pieces 0..2 of the file.
fun FileLayout.computeDownloadRange(start: Long, readAhead: Long, lastKey: Int?): PieceRange {
    val first = pieceIndexAt(start.coerceIn(0L, maxOf(0L, fileLengthBytes - 1L)))
    val endByte = minOf(fileLengthBytes, start + maxOf(1L, readAhead)) - 1L
    var last = pieceIndexAt(maxOf(start, endByte).coerceIn(0L, maxOf(0L, fileLengthBytes - 1L)))
    if (lastKey != null && lastKey in first until last) {
        last = lastKey
    }
    return PieceRange(first, last)
}
