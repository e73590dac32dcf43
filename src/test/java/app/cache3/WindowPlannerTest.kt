package app.cache3

import app.torrent2.TorrentEngineConfig
import org.junit.Assert.assertEquals
import org.junit.Test

/** The read-ahead window the stream asks for after a seek: pieces, priorities and deadlines. */
class WindowPlannerTest {
    private val mib = 1024L * 1024L
    private val layout = FileLayout(mib.toInt(), 0L, 20 * mib) // 20 pieces of 1 MiB
    private val planner = WindowPlanner(TorrentEngineConfig())

    @Test
    fun seekMovesTheWindowAndStaggersDeadlines() {
        // A seek into piece 10 with a 4 MiB cap; piece 11 is already there, piece 0 is protected.
        val plan = planner.planReadAhead(
            layout, 10 * mib + mib / 2, 0L, setOf(0), PieceRange(0, 19), { it == 11 }, 4 * mib,
        )
        assertEquals(PieceRange(10, 14), plan.readAheadRange)
        val top = plan.priorities.filter { it.priority == BucketKind.Top }.map { it.piece }
        assertEquals(listOf(10, 12, 13, 14), top)
        val default = plan.priorities.filter { it.priority == BucketKind.Default }.map { it.piece }
        assertEquals((1..9).toList() + (15..19).toList(), default)
        // Two pieces due at once, then the near deadline (defaults: 2 immediate, 3 near at 500 ms).
        assertEquals(listOf(0, 0, 500, 500), plan.deadlines.map { it.deadlineMs })
    }

    @Test
    fun windowStopsAtTheEndOfTheFile() {
        val plan = planner.planReadAhead(layout, 19 * mib + 10, 64 * mib, emptySet(), null, { false }, 8 * mib)
        assertEquals(PieceRange(19, 19), plan.readAheadRange)
        assertEquals(listOf(19), plan.priorities.map { it.piece })
    }

    @Test
    fun aTailThatStartsInsideTheHeadKeepsThePiecesPastIt() {
        assertEquals(PieceRange(6, 19), HeadTailPlan.of(PieceRange(0, 5), PieceRange(3, 19), layout).tail)
    }
}
