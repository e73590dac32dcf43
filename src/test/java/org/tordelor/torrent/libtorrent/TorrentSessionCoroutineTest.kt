/*
 * The pausable budget: a block that answers in time gives its result, a spent budget gives null,
 * and ticks while the budget's loader reports a pause are not spent (content3.SuspendCall kind 2
 * waits out a budget through it).
 */
package org.tordelor.torrent.libtorrent

import app.content3.SuspendCall
import app.torrent2.ExpiringValue
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Under Robolectric: the cancellation's stack-trace recovery loads android.os.Build.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TorrentSessionCoroutineTest {
    @Test
    fun aBlockGivesItsResultUntilTheBudgetIsSpent() = runBlocking {
        val budget = ExpiringValue(500L) { false }
        assertEquals("ready", coroutineScope { TorrentSessionCoroutine({ delay(100L); "ready" }, budget, null).invoke(this) })
        assertNull(coroutineScope { TorrentSessionCoroutine({ awaitCancellation() }, budget, null).invoke(this) })
    }

    @Test
    fun pausedTicksAreNotSpent() {
        var paused = 3
        val budget = ExpiringValue(500L) { paused-- > 0 }
        val started = System.nanoTime()
        runBlocking { SuspendCall(2, budget).run() }
        // Three paused ticks and two counted ones: 1250 ms, of which 500 are spent.
        assertTrue((System.nanoTime() - started) / 1_000_000 >= 1250)
        assertEquals(500L, budget.lastUpdated)
    }
}
