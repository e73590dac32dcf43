package org.tordelor.torrent.libtorrent

import app.cache3.BucketKind
import app.cache3.PieceRange
import app.cache3.PiecePriorityChange
import org.junit.Assert.assertEquals
import org.junit.Test

/** A seek moves the read window: the pieces it newly asks for come first, then those it left. */
class PieceSelectorTest {
    private fun changes(vararg pieces: Int) = pieces.map { PiecePriorityChange(it, BucketKind.Default) }

    @Test
    fun seekForwardAsksForTheNewPiecesThenReleasesTheOldOnes() {
        // Reading at 8 asked for 9..12; a seek to 12 asks for 13..16.
        val old = ReadWindow(8, 8, 12, null)
        val new = ReadWindow(12, 12, 16, null)
        assertEquals(changes(13, 14, 15, 16, 9, 10, 11, 12), PieceSelector.pickPieces(old, new, { false }, emptySet(), emptySet()))
    }

    @Test
    fun piecesAlreadyHeldOrProtectedAreSkipped() {
        val old = ReadWindow(8, 8, 12, null)
        val new = ReadWindow(10, 10, 14, null)
        // 13 is already downloaded, 9 is protected; 11 and 12 stay in the window.
        val picked = PieceSelector.pickPieces(old, new, { it == 13 }, setOf(9), emptySet())
        assertEquals(changes(14, 10), picked)
    }

    @Test
    fun theFirstWindowAsksForItsWholeRangeAndTheOldBandIsReleased() {
        assertEquals(changes(1, 2, 3), PieceSelector.pickPieces(null, ReadWindow(0, 0, 3, null), { false }, emptySet(), emptySet()))
        // The old split band 20..21 is released too, unless a finishing piece.
        val old = ReadWindow(0, 0, 2, PieceRange(20, 21))
        val picked = PieceSelector.pickPieces(old, ReadWindow(0, 0, 2, null), { false }, emptySet(), setOf(21))
        assertEquals(changes(20), picked)
    }
}
