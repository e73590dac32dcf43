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
