/*
 * Where one file lies among a torrent's pieces: the piece length, the file's offset in the
 * torrent and its size. AddTorrentTask builds one per file (FileSpan); the stream session reads
 * its first and last piece and the piece that holds a file offset.
 */
package pieces

class PieceLayout(
    val pieceLength: Int,
    val fileOffset: Long,
    val fileLengthBytes: Long,
) {
    val pieceLengthBytes: Long get() = pieceLength.toLong()

    // Example: piece length 1,000,000, offset 2,500,000, size 3,000,000 covers pieces 2..5.
    fun firstPiece(): Int = (fileOffset / pieceLength).toInt()

    fun lastPiece(): Int =
        if (fileLengthBytes <= 0L) firstPiece() else ((fileOffset + fileLengthBytes - 1L) / pieceLength).toInt()

    fun firstPieceIndex(): Int = firstPiece()

    fun lastPieceIndex(): Int = lastPiece()

    // The piece that holds the byte at [offset] of the file.
    fun pieceAt(offset: Long): Int = ((fileOffset + offset) / pieceLength).toInt()
}
