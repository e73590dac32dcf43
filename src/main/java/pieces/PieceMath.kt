/*
 * Piece arithmetic of the background reserve (BackgroundRoomTask): how much room must be freed so
 * that a reserve fits into the free space, and at most how many pieces that takes.
 */
package pieces

object PieceMath {
    /** How many bytes must be freed, and at most how many pieces that takes. */
    data class Room(
        val neededBytes: Long,
        val pieceLimit: Int,
    )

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
