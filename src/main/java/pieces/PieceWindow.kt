/*
 * An inclusive run of pieces, first to last. The stream session opens its forgotten-piece,
 * cursor, progress and priority trackers over the file's whole window and keeps its current,
 * previous, read and prefetch windows as PieceWindows.
 */
package pieces

data class PieceWindow(
    val first: Int,
    val last: Int,
) {
    val pieces: Set<Int> get() = (first..last).toSet()

    operator fun contains(piece: Int): Boolean = piece in first..last
}
