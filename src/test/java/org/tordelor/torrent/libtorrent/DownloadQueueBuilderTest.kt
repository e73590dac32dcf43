package org.tordelor.torrent.libtorrent

import app.cache3.PieceRange
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** What a download-queue build queues, and when it gives its storage claim back (it logs through the platform). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DownloadQueueBuilderTest {
    private val claimed = AtomicBoolean()
    private val handoffs = ArrayList<List<Int>>()
    private var closes = 0

    private fun builder(queue: ArrayDeque<Int>, limit: Int) = DownloadQueueBuilder(
        queue, limit, CompletableDeferred(Unit), PieceRange(3, 9),
        { claimed.compareAndSet(false, true) }, { handoffs.add(it) }, { claimed.set(false) }, { closes++ }, { "info" },
    )

    @Test
    fun theRangesPiecesAreQueuedInOrderUpToTheLimit() = runBlocking {
        val queue = ArrayDeque(listOf(4))
        assertEquals(listOf(3, 5, 6), builder(queue, 4).build())
        assertEquals(listOf(4, 3, 5, 6), queue.toList())
        assertEquals(listOf(listOf(3, 5, 6)), handoffs)
        // The claim is given back and the deferred close runs once the build is done.
        assertFalse(claimed.get())
        assertEquals(1, closes)
    }

    @Test
    fun whileAnotherBuildHoldsTheStorageNothingIsQueued() = runBlocking {
        claimed.set(true)
        val queue = ArrayDeque<Int>()
        assertEquals(emptyList<Int>(), builder(queue, 4).build())
        assertTrue(queue.isEmpty())
        assertTrue(handoffs.isEmpty())
    }
}
