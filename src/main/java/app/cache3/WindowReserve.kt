/*
 * A window's reserve, read from its pool (Window2.reserve): the bytes reserved as a floor, the
 * bytes the pool holds now, its slots in pieces, and the retired bytes kept back as headroom.
 * PieceScheduler.fillRound sizes its startup reserve from the first three and leaves the headroom
 * out of the window's capacity.
 */
package app.cache3

data class WindowReserve(
    val minBytes: Long,
    val baseBytes: Long,
    val pieceCount: Int,
    val headroom: Long,
)
