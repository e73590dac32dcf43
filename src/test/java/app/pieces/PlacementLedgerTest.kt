/*
 * Checks PlacementLedger's bookkeeping: one claim per info hash, release only by the exact
 * placement that was claimed, and a Full answer once its capacity is used.
 */
package app.pieces

import app.storage2.AcquireResult
import app.storage2.CacheRootId
import app.storage2.PlacementRoot
import app.storage2.TorrentPlacement
import app.torrent.identity.TorrentIdentity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.UUID

class PlacementLedgerTest {
    private val root: PlacementRoot = CacheRootId(UUID.randomUUID())
    private fun placement(c: Char) = TorrentPlacement(c.toString().repeat(40), root, UUID.randomUUID())

    @Test
    fun claimsOncePerTorrentAndGivesBackOnlyTheHeldPlacement() {
        val ledger = PlacementLedger(22)
        val a = placement('a')
        // Once a is held, a new placement with the same 40-character hash gets AlreadyHeld.
        // Releasing that look-alike, which has a different UUID, returns false. The held placement
        // releases exactly once, and a second release returns false.
        assertTrue(ledger.canAcquire(TorrentIdentity(a.infoHash, null)))
        assertEquals(AcquireResult.Acquired, ledger.acquireLedger(a))
        assertFalse(ledger.canAcquire(TorrentIdentity(a.infoHash, null)))
        assertEquals(AcquireResult.AlreadyHeld, ledger.acquireLedger(placement('a')))
        assertFalse(ledger.releasePlacement(placement('a')))
        assertTrue(ledger.releasePlacement(a))
        assertFalse(ledger.releasePlacement(a))
    }

    @Test
    fun refusesPastItsRoom() {
        val ledger = PlacementLedger(1)
        assertEquals(AcquireResult.Acquired, ledger.acquireLedger(placement('a')))
        // With the single slot taken, even an identity given only by a 64-character second hash is
        // refused, before and during acquire.
        assertFalse(ledger.canAcquire(TorrentIdentity(null, "b".repeat(64))))
        assertEquals(AcquireResult.Full, ledger.acquireLedger(placement('b')))
    }
}
