/*
 * Checks RequestTable over one segment: holds on pieces 10 and 11 succeed while 13, and 9 with a
 * null purpose, are refused, and a repeated hold replaces the saved priority rather than adding an
 * entry.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.BucketKind
import app.storage2.SegmentByteRange
import app.torrent2.OwnerPurpose
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SegmentReleaseFenceTest {
    private val segment = SegmentReleaseCell(0, SegmentByteRange(7L, "f0-s7.seg", 0L, 0L, 4096L, 10, 12))

    @Test
    fun fenceHoldsItsSegmentsChangesAndGivesThemBack() {
        val fence = RequestTable(segment, 3L, OwnerPurpose.Playback)
        // The cell keeps the SegmentByteRange as its payload.
        assertEquals("f0-s7.seg", fence.cell.payload.name)

        assertTrue(fence.hold(10, BucketKind.Top))
        assertTrue(fence.hold(11, BucketKind.Ignore))
        assertFalse(fence.hold(13, BucketKind.Top))
        // the last priority asked for a piece is the one given back
        assertTrue(fence.hold(10, BucketKind.Low))

        assertEquals(listOf(10 to BucketKind.Low, 11 to BucketKind.Ignore), fence.savedPriorities())
        // Piece 11 stays out of heldPieces because its saved priority is Ignore, though
        // savedPriorities still lists it.
        assertEquals(listOf(10), fence.heldPieces())
    }

    @Test
    fun fenceWithoutAModeHoldsNothingOutsideTheSegment() {
        val fence = RequestTable(segment, 0L, null)
        assertFalse(fence.hold(9, BucketKind.Top))
        assertTrue(fence.savedPriorities().isEmpty())
    }
}
