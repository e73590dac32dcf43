package app.lists

import app.actions.AboutLibraryEntry
import app.actions.AboutSection
import app.actions.LazyListItemType
import app.anime.FilterKind
import license.LicenseComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.tordelor.torrent.libtorrent.PieceBitfield

/** The keys and content types LazyListContent gives its lists, and the piece states its keep predicate reads. */
class LazyListKeysTest {
    @Test
    fun aboutRowsAndFilterRowsGetStableDistinctKeysAndTheirClassAsType() {
        val ffmpeg = LicenseComponent("ffmpeg", "FFmpeg", "6.1", "LGPL", emptyList(), "")
        val rows = listOf(AboutSection("ffmpeg", "media"), AboutLibraryEntry(ffmpeg))
        val key = KeySelectors(10)
        // A header titled like a component's id must not collide with that component's row.
        assertEquals("ffmpeg", key(rows[1]))
        assertNotEquals(key(rows[0]), key(rows[1]))
        assertEquals(AboutSection::class.java, LazyListItemType(0, rows)(0))
        assertEquals("YEAR", keys.KeySelectors('\u0000', 16)(FilterKind.YEAR))
    }

    @Test
    fun aPieceIsWantedUntilHadOrVerifiedAndRevokedWhenVerifiedButNoLongerHad() {
        // Piece 0 had and verified, 1 missing, 2 verified but dropped; 3 lies outside the bitfield.
        val bits = PieceBitfield(booleanArrayOf(true, false, false), booleanArrayOf(true, false, true))
        assertFalse(bits.isWanted(0))
        assertTrue(bits.isWanted(1))
        assertFalse(bits.isWanted(2))
        assertFalse(bits.isWanted(3))
        assertFalse(bits.isRevoked(0))
        assertFalse(bits.isRevoked(1))
        assertTrue(bits.isRevoked(2))
    }
}
