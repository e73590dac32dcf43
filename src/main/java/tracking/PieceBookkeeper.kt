/*
 * Books the pieces of a stream session; a piece whose release failed is requeued with it.
 */
package tracking

interface PieceBookkeeper {
    fun requeue(piece: Int)
}
