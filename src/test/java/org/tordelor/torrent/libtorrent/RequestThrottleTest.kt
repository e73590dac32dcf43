package org.tordelor.torrent.libtorrent

import app.cache3.Done
import app.cache3.Left
import app.cache3.Poll2
import org.junit.Assert.assertEquals
import org.junit.Test

class RequestThrottleTest {
    @Test
    fun missingSecondsAreCutToWhatFitsInTheCap() {
        // Target 100 B/s at 60 B/s for 10 s with 150 ahead lacks 250 bytes, 5 s of requests; only
        // (400 - 150) / 60 = 4 s fit under the cap.
        val throttle = RequestThrottle(100L, 60L, null)
        val plan = throttle.evaluateRequest(Poll2(60L, 10L, 150L, 400L, roomFull = false, emptyMemoryWindow = false))
        assertEquals(Left(4L, true, 0.375f), plan)
    }

    @Test
    fun aRateAtTheTargetEndsThePlan() {
        val throttle = RequestThrottle(100L, 120L, null)
        val plan = throttle.evaluateRequest(Poll2(120L, 10L, 0L, null, roomFull = false, emptyMemoryWindow = false))
        assertEquals(Done("rate>=b"), plan)
    }
}
