/*
 * Counts the pieces marked in a PieceBitmap across a snapshot of ranges, locking the bitmap
 * separately for each range. Pieces before firstPiece or beyond haveFlags count toward total but
 * never toward have.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PieceRange
import kotlin.concurrent.withLock

/** Считает, сколько кусков из [ranges] уже отмечено в bitmap-е, и сколько их всего. */
class RangeBitCounter {
    @Volatile
    var ranges: List<PieceRange> = emptyList()

    @Volatile
    var lastRange: PieceRange? = null

    fun countHave(bitmap: PieceBitmap): Progress {
        // Read once, so have and total come from the same list.
        val current = ranges
        var have = 0
        for (range in current) {
            have += bitmap.lock.withLock {
                var count = 0
                for (piece in range.first..range.last) {
                    val index = piece - bitmap.firstPiece
                    if (index >= 0 && bitmap.haveFlags.getOrNull(index) == true) count++
                }
                count
            }
        }
        val total = current.sumOf { it.last - it.first + 1 }
        return Progress(have, total)
    }
}
