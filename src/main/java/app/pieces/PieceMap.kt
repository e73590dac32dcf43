/*
 * Maps a stream's byte offsets to pieces; a seek takes its current piece from it.
 */
package app.pieces

interface PieceMap {
    fun pieceAt(offset: Long): Int
}
