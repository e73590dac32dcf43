/*
 * What the stream session knows of its pieces when it plans a start: which it has, which it still
 * needs and which are restricted. EMPTY stands in when reading the state throws.
 */
package pieces

class PieceState(
    private val have: Set<Int>,
    private val wanted: Set<Int>,
    val restricted: Set<Int>,
) {
    fun has(piece: Int): Boolean = piece in have

    // A piece is needed when it is wanted and not had yet.
    fun needs(piece: Int): Boolean = piece in wanted && piece !in have

    // How many pieces are still needed (wanted and not had).
    fun needCount(): Int = wanted.count { it !in have }

    companion object {
        val EMPTY = PieceState(emptySet(), emptySet(), emptySet())
    }
}
