/*
 * The piece span of the streamed file: piece length and the file's first and last piece. The
 * stream session sizes its memory pool and cache requests from it.
 */
package model

interface FileSpan {
    val pieceLength: Int

    fun firstPiece(): Int

    fun lastPiece(): Int

    /** The file's first byte within the torrent; PieceTask reads a storage read's end from it. */
    val start: Long
}
