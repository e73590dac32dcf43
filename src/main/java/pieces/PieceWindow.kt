/*
 * An inclusive run of pieces, first to last. The stream session opens its forgotten-piece,
 * cursor, progress and priority trackers over the file's whole window and keeps its current,
 * previous, read and prefetch windows as PieceWindows.
 */
package pieces

data class PieceWindow(
    val first: Int,
    val last: Int,
) {
    val pieces: Set<Int> get() = (first..last).toSet()

    operator fun contains(piece: Int): Boolean = piece in first..last

    /**
     * The next pieces to request in this window for [request]: the tracked protected pieces
     * first, then the wanted pieces from the request's first piece on, skipping complete, pending
     * and already planned ones, at most [limit]. An unbound stream gets only its protected pieces.
     * Null when nothing is left to request.
     */
    fun plan(
        request: engine.PlanRequest,
        input: PlanInput,
        limit: Int,
        urgent: Boolean,
        states: org.tordelor.torrent.libtorrent.PieceStateMap,
        nowNanos: Long,
    ): org.tordelor.torrent.libtorrent.PlanResult? {
        fun open(piece: Int) = piece in this && !states.isComplete(piece) && !states.isPending(piece) && piece !in input.planned
        val protectedFirst = input.tracked.filter(::open).sorted()
        val wanted = if (request.bound) (request.firstPiece..request.lastPiece).filter(::open) else emptyList()
        val pieces = (protectedFirst + wanted).distinct().take(maxOf(limit, 0))
        if (pieces.isEmpty()) return null
        return org.tordelor.torrent.libtorrent.PlannedPieces(request.key, pieces, urgent, nowNanos)
    }
}
