/*
 * Piece arithmetic shared by the resume check and the background reserve: the bytes a piece covers
 * inside one file, and how much room (and how many pieces at most) must be freed so that a reserve
 * fits into the free space.
 */
package pieces

object PieceMath {
    /** How many bytes must be freed, and at most how many pieces that takes. */
    data class Room(
        val neededBytes: Long,
        val pieceLimit: Int,
    )

    /**
     * The part of [piece] that lies inside the file of [layout], clamped to the file's first and
     * last byte; null when the piece does not touch the file.
     */
    fun blockRange(layout: PieceLayout, piece: Int): BlockRange? {
        if (piece < layout.firstPieceIndex() || piece > layout.lastPieceIndex()) return null
        val start = maxOf(layout.pieceStartInFile(piece), 0L)
        val end = minOf(layout.pieceStartInFile(piece) + layout.pieceLengthBytes, layout.fileLengthBytes)
        if (end <= start) return null
        return BlockRange(piece, start, (end - start).toInt())
    }

    /**
     * The room missing for [reserve] bytes when [free] bytes are free, e.g. reserve 5000 and free
     * 2000 need 3000 bytes, which takes at most 3 pieces of 1024 (rounded up).
     */
    fun neededRoom(pieceLengthBytes: Int, reserve: Long, free: Long): Room {
        val needed = (reserve - free).coerceAtLeast(0L)
        val pieces = (needed + pieceLengthBytes - 1) / pieceLengthBytes
        return Room(needed, pieces.coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
    }
}
