package app.player

import app.cache3.BufferPlan
import app.cache3.FileLayout
import app.cache3.Pool
import org.junit.Assert.assertEquals
import org.junit.Test

/** How a window plan is scored: where its kept band starts on the bar, less what the plan costs. */
class DispatchBiFunctionTest {
    private val mib = 1024 * 1024
    // A 1000 MiB file of 1 MiB pieces, scored on a bar 2000 wide.
    private val layout = FileLayout(mib, 0L, 1000L * mib)
    private val pool = Pool(0L, 0L, 0, 0L, 0L)

    private fun planFrom(piece: Int) = BufferPlan(64L * mib, piece, 0L, piece, 0, false, 0, 0, emptyList())

    @Test
    fun theScoreIsTheBandsBarPositionLessThePlansCost() {
        val scorer = DispatchBiFunction(layout, HashSet(), 2000) { 120L }
        // The band starts 250 MiB in: a quarter of the bar, 500, less 120.
        assertEquals(380L, scorer(planFrom(250), pool))
        // A band at the file's start costs more than it is worth.
        assertEquals(-120L, scorer(planFrom(0), pool))
    }
}
