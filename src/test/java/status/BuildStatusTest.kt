package status

import app.background.StatusSnapshot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import pieces.StatusDefaults
import session.SessionState

/** The status a stream session publishes: its first value, then one built per poll. */
class BuildStatusTest {
    @Test
    fun aPollWithoutNativeStatusKeepsTheEmptyCountersAndStampsThePoll() {
        val before = System.nanoTime()
        // A slow session polled before libtorrent has a status for its torrent.
        val status = buildStatus(SessionState(slow = true), StatusSnapshot(null), StatusDefaults)
        assertTrue(status.poll >= before)
        assertFalse(status.hasMetadata)
        assertEquals(0, status.numPeers)
        assertEquals(0L, status.downloadedBytes)
        // Slow is what the status reports as throttled; the session's first status is not.
        assertTrue(status.pauseThrottled)
        assertFalse(buildStatus(SessionState(), StatusSnapshot(null), StatusDefaults).pauseThrottled)
    }
}
