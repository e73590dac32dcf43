/*
 * The piece geometry of the streamed file that a release pass works in: the piece size, the pack
 * size (pieces released together), the file's first and last piece, the piece at a file offset and
 * the bytes left to the end of the file.
 */
package budget

interface PieceGeometry {
    val pieceSize: Int

    fun packSize(): Int

    fun firstPiece(): Int

    fun lastPiece(): Int

    fun pieceAt(offset: Long): Int

    fun bytesToEnd(): Long
}
