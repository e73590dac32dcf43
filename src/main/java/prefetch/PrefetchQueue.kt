/*
 * The queue of pieces a stream session prefetches: a span is submitted to it, and the session
 * asks whether a piece is still queued.
 */
package prefetch

import budget.PieceSpan

interface PrefetchQueue {
    fun submit(span: PieceSpan)

    fun isQueued(piece: Int): Boolean
}
