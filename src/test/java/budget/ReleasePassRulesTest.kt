package budget

import app.cache3.BrakeAction
import app.cache3.FileLayout
import app.cache3.Thresholds
import brake.decideBrake
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import planning.computeDownloadRange

/**
 * Rules the stream session's release pass and window planning rest on: the disk budget's release
 * window, the growth brake decision and the download range from a read offset.
 */
class ReleasePassRulesTest {
    private val mb = 1_000_000L

    @Test
    fun windowBindsOnceTheFileIsAboveItsCut() {
        // 10 GB measured, 3 GB other files, 1 GB reserve: the stream may use 6 GB.
        val budget = DiskBudget.of(5_900 * mb, 0L, 10_000 * mb, 3_000 * mb, 0L, 8_000 * mb, 0L, 1_000 * mb)
        assertEquals(6_000 * mb, budget.limit)
        // Slack 100 MB and brake margin 100 MB put the cut at 5.8 GB: 100 MB must go.
        val window = budget.window(100 * mb, 100 * mb)
        assertEquals(WindowState.Binding, window.state)
        assertEquals(100 * mb, window.releaseBytes)
        assertEquals(WindowState.Open, budget.window(0L, 0L).state)
        // Without a measured total there is no limit and nothing binds.
        assertEquals(WindowState.Withdrawn, DiskBudget.of(1L, 0L, null, 0L, 0L, 1L, 0L, 0L).window(0L, 0L).state)
    }

    @Test
    fun brakeEngagesAboveBrakePointAndReleasesUnderCut() {
        val thresholds = Thresholds(2_000 * mb, 1_900 * mb, 1_800 * mb)
        assertEquals(BrakeAction.Engage, decideBrake(false, 1_950 * mb, 0L, thresholds).action)
        assertEquals(BrakeAction.Hold, decideBrake(true, 1_950 * mb, 100 * mb, thresholds).action)
        val released = decideBrake(true, 1_900 * mb, 200 * mb, thresholds)
        assertEquals(BrakeAction.Release, released.action)
        assertTrue(released.punchPending)
        assertFalse(decideBrake(false, 0L, 0L, thresholds).punchPending)
    }

    @Test
    fun downloadRangeCoversTheReadAheadWithinTheFile() {
        // 1 MiB pieces, a 10 MiB file starting at torrent offset 0.
        val layout = FileLayout(1 shl 20, 0L, 10L shl 20)
        val range = layout.computeDownloadRange(0L, 3L shl 20, null)
        assertEquals(0, range.first)
        assertEquals(2, range.last)
        // A last key inside the range stops it there; the end of the file clamps it.
        assertEquals(1, layout.computeDownloadRange(0L, 3L shl 20, 1).last)
        assertEquals(9, layout.computeDownloadRange(8L shl 20, 100L shl 20, null).last)
    }
}
