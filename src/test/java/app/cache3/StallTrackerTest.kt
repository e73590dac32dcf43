package app.cache3

import app.torrent2.TorrentEngineConfig
import app.torrent2.TorrentStatus
import org.junit.Assert.assertEquals
import org.junit.Test

/** A torrent with no seed is reported dead once the empty-swarm timeout runs out. */
class StallTrackerTest {
    private val config = TorrentEngineConfig()
    private fun status(peers: Int, downloaded: Long) =
        TorrentStatus(0L, true, peers, 0, downloaded, 0L, downloaded, false)

    @Test
    fun emptySwarmIsDeadAfterGraceAndTimeout() {
        val tracker = StallTracker(config)
        // Bytes are ready, so the DHT warm-up grace does not apply.
        assertEquals(IdleStream, tracker.evaluate(0L, status(0, 0L), true, true, true))
        assertEquals(IdleStream, tracker.evaluate(config.emptySwarmTimeoutMs - 1, status(0, 0L), true, true, true))
        assertEquals(DeadState(DeadReason.EmptySwarm), tracker.evaluate(config.emptySwarmTimeoutMs, status(0, 0L), true, true, true))
    }

    @Test
    fun peersThatDeliverKeepTheStreamActive() {
        val tracker = StallTracker(config)
        tracker.evaluate(0L, status(3, 100L), true, true, true)
        assertEquals(ActiveStream, tracker.evaluate(1_000L, status(3, 200L), true, true, true))
    }
}
