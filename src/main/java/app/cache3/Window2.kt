/*
 * Bundles a file layout, a byte limit, piece sets and a pool.
 */
package app.cache3

internal data class Window2(
    val layout: FileLayout,
    val limitBytes: Long,
    val keepFromPiece: Int,
    val outsidePieces: Set<Int>,
    val poolProtectedPieces: HashSet<Int>,
    val pool: Pool,
)
