/*
 * Describes which pieces to fetch: a head range and an optional tail range.
 */
package app.cache3

/**
 * Head piece range plus an optional tail range.
 */
data class HeadTailPlan(val head: PieceRange, val tail: PieceRange?) {
    /** End of the head's last piece, clamped to the file length. */
    fun clampedBytes(layout: FileLayout): Long =
        (layout.pieceStartInFile(head.last) + layout.pieceLengthBytes)
            .coerceAtMost(layout.fileLengthBytes)

    /** Piece indices of the head followed by those of the tail. */
    fun pieceIndices(): LinkedHashSet<Int> {
        // LinkedHashSet keeps head pieces first and drops tail duplicates, so a head of 0..2 and a
        // tail of 2..3 give 0, 1, 2, 3.
        val set = LinkedHashSet<Int>()
        for (index in head.pieces()) set.add(index)
        tail?.let { for (index in it.pieces()) set.add(index) }
        return set
    }
}
