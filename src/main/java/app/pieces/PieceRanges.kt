/*
 * Piece arithmetic over one file of a torrent for the background download's decisions
 * (DownloadStatusEmitter): whether every piece of a range passes a test, the bytes of the file a
 * piece covers (the first and last pieces of a file are cut at its ends), and the bytes of a range
 * that the pieces passing a test cover.
 */
package app.pieces

import app.cache3.FileLayout
import app.cache3.PieceRange

fun PieceRange.allMatch(predicate: (Int) -> Boolean): Boolean = iterate().all(predicate)

fun FileLayout.visibleSpan(piece: Int): Long {
    val start = pieceStartInFile(piece)
    val end = start + pieceLengthBytes
    return (minOf(end, fileLengthBytes) - maxOf(start, 0L)).coerceAtLeast(0L)
}

fun FileLayout.coveredBytes(range: PieceRange, have: (Int) -> Boolean): Long =
    range.iterate().filter(have).sumOf { visibleSpan(it) }
