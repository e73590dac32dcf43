/*
 * One entry of a stream session's request log: what happened to which piece. deadline(piece)
 * records that a deadline was set on it.
 */
package events

data class PieceEvent(val kind: String, val piece: Int) {
    companion object {
        fun deadline(piece: Int): PieceEvent = PieceEvent("deadline", piece)
    }
}
