/*
 * Piece deadlines gathered for a window while a batch is open. setPieceDeadline stores a
 * deadline for a piece inside the window here and marks the batch dirty instead of setting it on
 * the handle.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PieceRange

class DeadlineBatch(
    val window: PieceRange,
) {
    var dirty: Boolean = false
    val deadlines: MutableMap<Int, Int> = LinkedHashMap()
}
