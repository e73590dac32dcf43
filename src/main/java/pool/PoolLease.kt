/*
 * A stream session's lease in the memory pool; it moves along with the playhead's piece.
 */
package pool

interface PoolLease {
    fun moveTo(piece: Int)
}
