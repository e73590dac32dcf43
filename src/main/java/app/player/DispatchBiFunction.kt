/*
 * Scores a buffer plan by building a window from the plan and the next pool, then subtracting the
 * plan's cost from the bar position computed for that window over the horizon.
 */
package app.player

import app.cache3.BufferPlan
import app.cache3.FileLayout
import app.cache3.Pool
import app.cache3.Window2
import app.preparation.computeBarPosition

/** Rates [BufferPlan]s: the result for the plan's window over [horizon], minus [planCost] of the plan. */
class DispatchBiFunction(
    val layout: FileLayout,
    val keptPieces: HashSet<Int>,
    val horizon: Int,
    val planCost: (BufferPlan) -> Long,
) : (BufferPlan, Pool) -> Long {
    override fun invoke(plan: BufferPlan, nextPool: Pool): Long {
        // The window combines the shared file layout and kept-piece set with the plan's byte
        // limit, its keep-from piece, its outside value passed through e9.n_2.U0, and the next
        // pool.
        val window = Window2(
            layout,
            plan.limitBytes,
            plan.keepFromPiece,
            plan.outside.toSet(),
            keptPieces,
            nextPool,
        )
        // For example, a bar position of 500 and a plan cost of 120 give a score of 380; a costly
        // plan can produce a negative score.
        return computeBarPosition(window, horizon) - planCost(plan)
    }
}
