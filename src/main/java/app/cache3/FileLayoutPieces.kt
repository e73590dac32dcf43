/*
 * The piece bounds of a file layout under the short names the stream session reads them by:
 * the first and last piece of the file, the piece length and the file's length in bytes.
 * TorrentSession builds its bitmap, windows and timeline from these.
 */
package app.cache3

val FileLayout.firstPiece: Int get() = firstPieceIndex()

val FileLayout.lastPiece: Int get() = lastPieceIndex()

val FileLayout.pieceLength: Int get() = pieceLengthBytes

val FileLayout.length: Long get() = fileLengthBytes

/** The first and last piece in call form, as the release and trim steps read them. */
fun FileLayout.firstPiece(): Int = firstPieceIndex()

fun FileLayout.lastPiece(): Int = lastPieceIndex()

/** The piece holding a byte offset of the file. */
fun FileLayout.pieceAt(offset: Long): Int = pieceIndexAt(offset)

/** Where a piece starts, as an offset in the file. */
fun FileLayout.pieceOffset(piece: Int): Long = pieceStartInFile(piece)

/** The file's end as an offset in the file (its length). */
val FileLayout.endOffset: Long get() = fileLengthBytes
