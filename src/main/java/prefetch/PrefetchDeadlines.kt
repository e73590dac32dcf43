/*
 * The deadlines a stream session registers for the head and tail of its file
 * (TorrentSession.registerPrefetch): each head piece, in order, gets a deadline headPrefetch ms
 * apart, then each tail piece tailPrefetch ms apart, so the first head piece is asked for first.
 */
package prefetch

import app.cache3.FileLayout
import app.cache3.HeadTailPlan
import app.cache3.PieceDeadline

// Example: head 0..2 and tail 9 with steps of 100 and 200 ms give 0:0, 1:100, 2:200, 9:0.
fun prefetchDeadlines(plan: HeadTailPlan, layout: FileLayout, headPrefetch: Int, tailPrefetch: Int): List<PieceDeadline> {
    val last = layout.lastPieceIndex()
    val result = ArrayList<PieceDeadline>()
    (plan.head.first..minOf(plan.head.last, last)).forEachIndexed { i, piece ->
        result.add(PieceDeadline(piece, i * headPrefetch))
    }
    val tail = plan.tail
    if (tail != null) {
        (tail.first..minOf(tail.last, last)).forEachIndexed { i, piece ->
            result.add(PieceDeadline(piece, i * tailPrefetch))
        }
    }
    return result
}
