package scheduler

import app.cache3.BufferPlan
import org.junit.Assert.assertEquals
import org.junit.Test

/** How far the read-ahead window may grow: the largest whole-piece amount its test accepts. */
class ScanTest {
    // A window planned for an amount ends one piece (4 MiB) further for every piece of it.
    private val mib = 1024L * 1024
    private val plan: (Long) -> BufferPlan = { bytes ->
        BufferPlan(bytes, 0, bytes, (bytes / (4 * mib)).toInt(), 0, false, 0, 0, emptyList())
    }

    @Test
    fun theWindowStopsAtTheFilesLastPieceAndAtTheDownloadingCap() {
        // 64 MiB free, 4 MiB pieces, the file's last piece is 3: 16 MiB would end at piece 4, so 12 MiB.
        assertEquals(12 * mib, scan(64 * mib, 4 * mib, DoIndex(plan, 10, 3)))
        // The same with 8 MiB of downloading bytes allowed and a score that never goes negative.
        assertEquals(8 * mib, scan(64 * mib, 4 * mib, ScanPredicate(plan, 3, { 0L }, 8 * mib, 1)))
        // Less free space than one piece: nothing.
        assertEquals(0L, scan(3 * mib, 4 * mib, DoIndex(plan, 10, 3)))
    }
}
