package org.tordelor.torrent.libtorrent

import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CacheRoomRulesTest {
    // The stream budget frees what its used bytes and demand put over the limit left after reserve and ahead bytes.
    @Test
    fun budgetAllocatesUnderReserveAndAhead() {
        val budget = SessionCacheBudget(1000L, setOf(0, 1, 2))
        val have = HaveSet()
        budget.update(have, 200L, 500L, 100L)
        val allocation = budget.allocate(100L, 300L)
        assertEquals(600L, allocation.limit)
        assertEquals(100L, allocation.excess)
        assertEquals(500L, budget.foreignBytes)
    }

    // The cache store measures a torrent's files under root/infoHash/name and caps reservations by their limit.
    @Test
    fun storeMeasuresAndReserves() {
        val root = Files.createTempDirectory("store").toFile()
        val dir = File(File(root, "abc"), "movie").apply { mkdirs() }
        File(dir, "a.bin").writeBytes(ByteArray(300))
        val store = TorrentCacheStore(root, "k", 1000L, CacheJobScheduler(CoroutineScope(Dispatchers.Unconfined)), { _, _, _ -> }, 0L)
        assertEquals(300L, store.usedBytes("ABC", "movie"))
        store.reserve(null, 50L, mapOf("abc" to 800L), 0L, mapOf("abc" to 600L), root, false)
        assertEquals(600L, store.stats.reservedBytes)
        assertTrue(store.status().enabled)
    }
}
