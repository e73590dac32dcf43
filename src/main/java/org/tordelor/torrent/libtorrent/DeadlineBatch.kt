/*
 * Piece deadlines gathered for a window while a batch is open. setPieceDeadline stores a
 * deadline for a piece inside the window here and marks the batch dirty instead of setting it on
 * the handle.
 */
package org.tordelor.torrent.libtorrent

class DeadlineBatch(
    val window: Window,
) {
    var dirty: Boolean = false
    val deadlines: MutableMap<Int, Int> = LinkedHashMap()

    /** Pieces first..last, both inclusive. */
    data class Window(val first: Int, val last: Int) {
        fun toRange(): IntRange = first..last
    }
}
