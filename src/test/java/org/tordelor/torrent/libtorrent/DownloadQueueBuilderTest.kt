package org.tordelor.torrent.libtorrent

import app.cache3.PieceRange
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** What a download-queue build queues, and when it gives its storage claim back. */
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
        // The claim stays held while the queue has the pieces; a second build gets nothing.
        assertTrue(claimed.get())
        assertEquals(emptyList<Int>(), builder(queue, 8).build())
    }

    @Test
    fun aBuildThatQueuesNothingGivesTheClaimBackAndRunsTheDeferredClose() = runBlocking {
        val full = ArrayDeque(listOf(1, 2))
        assertEquals(emptyList<Int>(), builder(full, 2).build())
        assertFalse(claimed.get())
        assertEquals(1, closes)
        assertTrue(handoffs.isEmpty())
    }
}
