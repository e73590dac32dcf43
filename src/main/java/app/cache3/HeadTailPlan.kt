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
        for (index in head.first..head.last) set.add(index)
        tail?.let { for (index in it.first..it.last) set.add(index) }
        return set
    }

    /** The planned pieces as bits, one per piece index (SessionCallback case 18 asks it per piece). */
    val bitfield: java.util.BitSet by lazy {
        val bits = java.util.BitSet()
        for (index in pieceIndices()) if (index >= 0) bits.set(index)
        bits
    }

    companion object {
        /**
         * The plan of a file's head and tail pieces: the tail is left out (null) when it ends
         * inside the head or lies past the layout's last piece, and starts at least one piece past
         * the head, so no piece is planned twice.
         */
        fun of(head: PieceRange, tail: PieceRange, layout: FileLayout): HeadTailPlan =
            HeadTailPlan(head, if (tail.last <= head.last || tail.first > layout.lastPieceIndex()) null
                else PieceRange(tail.first.coerceAtLeast(head.last + 1), tail.last))
    }
}
