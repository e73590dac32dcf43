package planning

import budget.PieceSpan
import org.junit.Assert.assertEquals
import org.junit.Test

/** The release planners: behind the read point oldest first, ahead of the anchor farthest first. */
class ReleasePlanningTest {
    private val known = Any()

    @Test
    fun behindTheReadPointTheMarginStaysAndPinnedPiecesAreSkipped() {
        // Pieces of 100 bytes; 250 bytes of headroom and reserve keep pieces 7, 8 and 9 behind 10.
        val plan = planRelease(10, PieceSpan(0, 20), known, { it == 1 }, 200L, 50L, 300L, 0L, 100)
        assertEquals(listOf(0, 2, 3), plan.pieces)
        assertEquals(0L, plan.shortfall)
        // Only 0..6 may go, less the pinned piece 1: 600 bytes of a 1000-byte want.
        val short = planRelease(10, PieceSpan(0, 20), known, { it == 1 }, 200L, 50L, 1000L, 0L, 100)
        assertEquals(listOf(0, 2, 3, 4, 5, 6), short.pieces)
        assertEquals(400L, short.shortfall)
    }

    @Test
    fun aheadOfTheAnchorTheLastPiecesGoFirstAndASmallPlanIsNotMade() {
        val plan = planAheadRelease(10, PieceSpan(0, 20), known, { false }, 250L, 0L, 100)
        assertEquals(listOf(20, 19, 18), plan.pieces)
        assertEquals(0L, plan.shortfall)
        // Two pieces ahead of anchor 18 free 200 bytes, under the 300-byte minimum.
        val small = planAheadRelease(18, PieceSpan(0, 20), known, { false }, 500L, 300L, 100)
        assertEquals(emptyList<Int>(), small.pieces)
        assertEquals(500L, small.shortfall)
        // Without availability nothing is chosen.
        assertEquals(ReleasePlan(500L, emptyList()), planAheadRelease(10, PieceSpan(0, 20), null, { false }, 500L, 0L, 100))
    }
}
