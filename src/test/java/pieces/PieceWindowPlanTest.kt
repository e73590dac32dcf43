package pieces

import app.cache3.FileLayout
import engine.buildPlanRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.tordelor.torrent.libtorrent.PieceStateMap
import org.tordelor.torrent.libtorrent.PlannedPieces
import streaming.BoundStream
import streaming.StreamKey
import streaming.UnboundStream

/** SessionAccessor.plan's window plan: protected pieces first, then the wanted run, none twice. */
class PieceWindowPlanTest {
    // Pieces of 100 bytes over a 2000-byte file: pieces 0..19.
    private val layout = FileLayout(100, 0L, 2000L)
    private val key = StreamKey(1, 7L)
    private val states = object : PieceStateMap {
        override fun isComplete(piece: Int) = piece == 5
        override fun isPending(piece: Int) = piece == 6
        override fun isTracked(piece: Int) = true
        override fun pendingCount() = 1
    }

    @Test
    fun aBoundStreamGetsItsProtectedPiecesThenTheOpenWantedOnes() {
        // Reads from byte 450 (piece 4) want four pieces, 4..7; 5 is complete, 6 pending, 7 planned.
        val input = PlanInput(layout, 450L, 4, setOf(7), setOf(12, 9), null)
        val request = buildPlanRequest(key, BoundStream(key), input)
        val plan = PieceWindow(0, 10).plan(request, input, 3, false, states, 0L) as PlannedPieces
        // 12 lies outside the window 0..10 and is left out.
        assertEquals(listOf(9, 4), plan.pieces)
    }

    @Test
    fun anUnboundStreamGetsOnlyProtectedPiecesAndNothingLeftGivesNoPlan() {
        val input = PlanInput(layout, 450L, 4, emptySet(), setOf(9), null)
        val plan = PieceWindow(0, 10).plan(buildPlanRequest(key, UnboundStream, input), input, 8, true, states, 0L) as PlannedPieces
        assertEquals(listOf(9), plan.pieces)
        val none = PlanInput(layout, 450L, 4, emptySet(), emptySet(), null)
        assertNull(PieceWindow(0, 10).plan(buildPlanRequest(key, UnboundStream, none), none, 8, true, states, 0L))
    }
}
