package app.cache3

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Stalled-piece eviction: a slow outgoing peer holding a waited piece with no progress for 2 s is
 * suppressed once the fast peers can clear its queue within 5 s; without a fast peer nobody is.
 */
class RefaultTrackerTest {
    private val slow = PeerEndpoint("10.0.0.1", 6881)
    private val fast = PeerEndpoint("10.0.0.2", 6881)
    private val stuck = arrayListOf(WaitedPiece(7, 2, 4))

    private fun peer(endpoint: PeerEndpoint, queued: Int, downloaded: Long) =
        PeerSample(endpoint, queued, downloaded, true, setOf(7))

    @Test
    fun slowPeerOnAStalledPieceIsSuppressedWhenAFastPeerCanTakeOver() {
        val tracker = RefaultTracker()
        // 2 s apart: the slow peer moves 20 kB with 100 blocks queued (82 s to drain), the fast
        // one 4 MB with 10 blocks queued.
        assertEquals(emptyList<Any>(), tracker.selectEvictions(0L, stuck, arrayListOf(peer(slow, 100, 0L), peer(fast, 10, 0L))))
        val evicted = tracker.selectEvictions(2_000L, stuck, arrayListOf(peer(slow, 100, 20_000L), peer(fast, 10, 4_000_000L)))
        assertEquals(listOf(slow), evicted)
        // Already suppressed: it is not picked again.
        assertEquals(emptyList<Any>(), tracker.selectEvictions(2_500L, stuck, arrayListOf(peer(slow, 100, 21_000L), peer(fast, 10, 5_000_000L))))
    }

    @Test
    fun nobodyIsSuppressedWithoutAPeerToTakeOver() {
        val tracker = RefaultTracker()
        tracker.selectEvictions(0L, stuck, arrayListOf(peer(slow, 100, 0L)))
        assertEquals(emptyList<Any>(), tracker.selectEvictions(2_000L, stuck, arrayListOf(peer(slow, 100, 20_000L))))
    }

    @Test
    fun aPieceThatKeepsProgressingIsNotStalled() {
        val tracker = RefaultTracker()
        tracker.selectEvictions(0L, arrayListOf(WaitedPiece(7, 1, 4)), arrayListOf(peer(slow, 100, 0L), peer(fast, 10, 0L)))
        val evicted = tracker.selectEvictions(2_000L, arrayListOf(WaitedPiece(7, 2, 4)), arrayListOf(peer(slow, 100, 20_000L), peer(fast, 10, 4_000_000L)))
        assertEquals(emptyList<Any>(), evicted)
    }
}
