package stoppoint

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Forgetting a stop point's pieces: all of them, or up to the first the session refuses. */
class ForgetPiecesTest {
    @Test
    fun theWalkStopsAtTheFirstRefusedPieceAndKeepsTheRest() {
        val all = forgetPieces({ true }, listOf(5, 25, 26))
        assertEquals(listOf(5, 25, 26), all.forgotten)
        assertEquals(emptyList<Int>(), all.kept)
        assertNull(all.stoppedBy)
        // The session closes after piece 5: 25 is refused, and 26 is not tried.
        val tried = ArrayList<Int>()
        val cut = forgetPieces({ tried.add(it); it == 5 }, listOf(5, 25, 26))
        assertEquals(listOf(5), cut.forgotten)
        assertEquals(listOf(25, 26), cut.kept)
        assertEquals("piece 25", cut.stoppedBy)
        assertEquals(listOf(5, 25), tried)
    }
}
