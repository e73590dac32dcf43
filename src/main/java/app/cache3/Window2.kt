/*
 * Bundles a file layout, a byte limit, piece sets and a pool; reserve reads the pool as the
 * scheduler's reserve.
 */
package app.cache3

internal data class Window2(
    val layout: FileLayout,
    val limitBytes: Long,
    val keepFromPiece: Int,
    val outsidePieces: Set<Int>,
    val poolProtectedPieces: HashSet<Int>,
    val pool: Pool,
) {
    /** The pool's reserve as the next-episode scheduler weighs it (PieceScheduler.fillRound). */
    val reserve: WindowReserve
        get() = WindowReserve(pool.reservedBytes(), pool.heldBytes(), pool.slots(), pool.retiredBytes())
}
