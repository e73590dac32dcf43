/*
 * The piece bounds of a file layout under the names the hybrid window scheduler reads them by:
 * the piece holding a byte offset (byteOffset) and the file's first and last piece as values.
 */
package app.cache3

/** The piece holding byte [offset] of the file. */
fun FileLayout.byteOffset(offset: Long): Int = pieceIndexAt(offset)

val FileLayout.firstPieceIndex: Int get() = firstPieceIndex()

val FileLayout.lastPieceIndex: Int get() = lastPieceIndex()
