/*
 * The byte sums of a cache window that the next-episode scheduler (PieceScheduler.fillRound) weighs
 * against the window's limit: what the window keeps from a piece on, and how much room is left
 * after that and the pool's reserve, which is how far playback can be made ready. They follow
 * requiredBytes and freeBytes of the content helpers, over a Window2.
 */
package app.content

import app.cache3.Window2

internal object ComposeUtils {
    /**
     * Bytes the window keeps: its pieces from the keep piece (or [fromPiece], if that is earlier)
     * to the file's end, plus the protected and outside pieces before that, each counted once.
     */
    fun reservedBytes(window: Window2, fromPiece: Int): Long {
        val layout = window.layout
        val range = minOf(window.keepFromPiece, fromPiece)..layout.lastPieceIndex()
        val outside = (window.poolProtectedPieces + window.outsidePieces).count { it !in range }
        return (range.count() + outside).toLong() * layout.pieceLengthBytes
    }

    /**
     * Bytes left in the window after what it keeps (at least the reserve's floor) and the
     * reserve's headroom; negative when the demand is above the limit.
     */
    fun playbackOffset(window: Window2, fromPiece: Int): Long {
        val reserve = window.reserve
        val floor = maxOf(reserve.minBytes, reserve.baseBytes, reserve.pieceCount * window.layout.pieceLengthBytes.toLong())
        return window.limitBytes - maxOf(reservedBytes(window, fromPiece), floor) - reserve.headroom
    }
}
