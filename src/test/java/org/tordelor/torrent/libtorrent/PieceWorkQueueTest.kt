/*
 * Checks PieceWorkQueue's states: a reset piece is queued but not active, removing it succeeds
 * only once and empties the queue, and finish refuses a piece that was never made active.
 */
package org.tordelor.torrent.libtorrent

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PieceWorkQueueTest {
    @Test
    fun resetPieceWaitsAgainAndIsRemovedOnce() {
        val queue = PieceWorkQueue()
        queue.reset(4)
        assertFalse(queue.isActive(4))
        assertTrue(queue.contains(4))
        assertTrue(queue.remove(4))
        assertFalse(queue.remove(4))
        assertFalse(queue.contains(4))
    }

    @Test
    fun onlyAnActivePieceFinishes() {
        val queue = PieceWorkQueue()
        queue.reset(2)
        assertFalse(queue.finish(2))
    }
}
