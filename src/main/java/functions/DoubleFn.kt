/*
 * Scores a window plan against the memory pool as the pool's snapshot stands: the plan scorer
 * (DispatchBiFunction) gets the plan and the pool built from the snapshot's counters (held,
 * reserved, slots, retired and next-held bytes, the first five of them). BlockRequestFunction's
 * scan accepts a window only with a score that is not negative.
 */
package functions

import app.cache3.BufferPlan
import app.cache3.Pool
import app.pieces.PieceBitmaps
import app.player.DispatchBiFunction

class DoubleFn(
    val scorer: DispatchBiFunction,
    val kind: Int,
    val snapshot: PieceBitmaps,
) : (BufferPlan) -> Long {
    override fun invoke(plan: BufferPlan): Long {
        val counters = snapshot.retired
        val pool = Pool(counters[0], counters[1], counters[2].toInt(), counters[3], counters[4])
        return scorer(plan, pool)
    }
}
