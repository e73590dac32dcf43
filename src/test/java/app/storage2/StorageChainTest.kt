/*
 * Exercises DirectoryCache and TicketCache in the orders the engine can meet them in. A held
 * directory receipt blocks cleanup leases, and a release moves the generation on so older stamps
 * stop leasing. A live lease makes acquire throw with a completion that finishes when the lease
 * closes. On TicketCache, a ticket with open handles refuses new acquires until its last handle
 * closes, and releasing it hands its receipt back to DirectoryCache.
 */
package app.storage2

import app.cache2.TorrentCacheKey
import app.torrent.identity.TorrentIdentity
import app.torrent2.PlaybackSession
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.libtorrent4j.SessionManager
import org.tordelor.torrent.libtorrent.CompletionIOException
import org.tordelor.torrent.libtorrent.TicketCache
import java.util.UUID

/** The engine's storage chain: directory receipts and cleanup leases, and TicketCache's records on top of them. */
class StorageChainTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val hash = "ab".repeat(20)

    @Test
    fun cleanupLeaseWaitsForTheReceiptAndHoldsOffNewOnesUntilClosed() {
        val cache = DirectoryCache()
        val dir = tmp.newFolder("torrent")
        val key = TorrentCacheKey(hash, "cache:00000000-0000-0000-0000-000000000000", UUID.randomUUID().toString())

        val receipt = cache.acquire(key, dir)
        assertNull(cache.tryLease(cache.stamp(dir)))
        val stale = cache.stamp(dir)
        cache.release(receipt)
        // The release moved the generation on, so a stamp taken before it no longer leases.
        assertNull(cache.tryLease(stale))

        val lease = cache.tryLease(cache.stamp(dir))!!
        assertTrue(cache.runWithLease(lease) { it == dir.canonicalFile })
        // While the lease is open a new receipt is refused; the exception carries the completion a
        // caller waits on before trying again.
        val refused = assertThrows(DirectoryBeingDeletedException::class.java) { cache.acquire(key, dir) }
        lease.close()
        assertTrue(refused.completion.isCompleted)
        assertNotNull(cache.acquire(key, dir))
    }

    @Test
    fun ticketWithOpenLeasesIsHandedOutAgainOnlyAfterTheLastClose() {
        val sidecars = DirectoryCache()
        val tickets = TicketCache(sidecars, false)
        val manager = SessionManager()
        val dir = tmp.newFolder("save")
        val identity = TorrentIdentity(hash, null)
        // Every call names the same hash, identity and directory, so each one asks for the same
        // ticket.
        fun acquire() = tickets.acquireTicket(
            hash, identity, true, null, dir.path, manager, null, null, PlaybackSession.Memory, null,
        )

        val ticket = acquire()
        val first = tickets.open(ticket)
        val second = tickets.open(ticket)
        val busy = assertThrows(CompletionIOException::class.java) { acquire() }
        first.close()
        // Closing the same handle twice counts once, so the busy completion stays pending until
        // the other handle closes too.
        first.close()
        assertFalse(busy.completion.isCompleted)
        second.close()
        assertTrue(busy.completion.isCompleted)
        assertSame(ticket, acquire())

        // Releasing the unused record gives back its directory receipt, so cleanup may lease it.
        assertNull(sidecars.tryLease(sidecars.stamp(dir)))
        tickets.release(ticket)
        assertTrue(ticket.closing)
        assertNotNull(sidecars.tryLease(sidecars.stamp(dir)))
    }
}
