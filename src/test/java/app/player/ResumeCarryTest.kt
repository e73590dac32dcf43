/*
 * The rule resume rests on when the source changed under a saved position (PlaybackListener's
 * timeline check): a position is scaled to the new duration when the two differ a little, kept
 * when they differ by a second or less, and not carried at all when the cut is another one.
 */
package app.player

import app.audio.Carry
import app.audio.CarryFunction
import app.audio.CutPlanner
import app.audio.OtherCut
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ResumeCarryTest {

    @Test
    fun aSavedPositionFollowsTheNewDuration() {
        assertEquals(47_000L, CarryFunction(0, 90_000L, 94_000L).invoke(45_000L))
        assertEquals(Carry(45_000L), CutPlanner.chooseCut(45_000L, 90_000L, 90_800L, 0.05))
        assertEquals(Carry(47_000L), CutPlanner.chooseCut(45_000L, 90_000L, 94_000L, 0.05))
        assertTrue(CutPlanner.chooseCut(45_000L, 90_000L, 120_000L, 0.05) is OtherCut)
    }
}
