package app.cache3

import org.junit.Assert.assertEquals
import org.junit.Test

/** The read-ahead window: how far ahead to fetch, and which pieces fill a byte budget. */
class PieceWindowsTest {
    private val piece = 16_384

    @Test
    fun readAheadCoversPlaybackWithSlackCappedByHeadroom() {
        // 10 s of a 1 MB, 100 s file: 100 kB, 125 kB with slack, plus one chunk.
        assertEquals(141_384L, PieceWindows.readAhead(10_000L, 1_000_000L, 100_000L, piece, 1_000_000L, 1_000_000L))
        // A small headroom caps it: headroom + 64 KiB + one chunk.
        assertEquals(10_000L + 65_536L + piece, PieceWindows.readAhead(10_000L, 1_000_000L, 100_000L, piece, 1_000_000L, 10_000L))
        // Without a known duration, twice the file.
        assertEquals(2_000_000L, PieceWindows.readAhead(10_000L, 1_000_000L, 0L, piece, 1_000_000L, 0L))
    }

    @Test
    fun selectPiecesTakesFilesInOffsetOrderUntilTheBudgetIsMet() {
        // Two finished files of 4 whole pieces each; the second lies first on disk.
        val second = WatchedFile(PackWatchRecord(1, true, 0L, -1, 2L), FileLayout(piece, 4L * piece, 4L * piece))
        val first = WatchedFile(PackWatchRecord(0, true, 0L, -1, 1L), FileLayout(piece, 0L, 4L * piece))
        // Odd pieces are not wanted; a budget of 3 pieces takes 0, 2, 4.
        val selection = PieceWindows.selectPieces(arrayListOf(second, first), { it % 2 == 0 }, 3L * piece, 0L, 0L)
        assertEquals(listOf(0, 2, 4), selection.getPieces())
        assertEquals(0L, selection.shortfallBytes)
        // A spent budget selects nothing.
        assertEquals(emptyList<Int>(), PieceWindows.selectPieces(arrayListOf(first), { true }, 0L, 0L, 0L).getPieces())
    }

    @Test
    fun anUnfinishedFileOffersOnlyPiecesPastItsHeadAndWithinItsExit() {
        // Pieces 0..7 of the file; the head ends at piece 1 and 5 pieces' worth is left to exit.
        val file = WatchedFile(PackWatchRecord(0, false, 5L * piece, 1, 1L), FileLayout(piece, 0L, 8L * piece))
        assertEquals(2..4, PieceWindows.pieceIndexRange(file, 0L))
    }
}
