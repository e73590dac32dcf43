/*
 * These tests check how CacheManager decides what to delete, through three paths. evictIfNeeded
 * works against a budget. EvictionJob.selectEvictions is called directly on plain rows, one open
 * torrent and one library row. claimSpace, when the volume lacks room, starts passes that remove
 * torrents. Each manager has its own in-memory Room database. The tests that touch disk register
 * the cache folder's volume with ShadowStatFs, write one 1 MiB file per torrent, and use waitFor
 * where the work finishes after the call returns.
 */
package app.cache2

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.data.TorrentCacheEntity
import java.io.File
import claims.ClaimResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import org.tordelor.database.TordelorDatabase

@RunWith(RobolectricTestRunner::class)
// The app class is not in the build yet; the cache needs only a Context and the database.
@Config(application = Application::class)
class TorrentCacheEvictionTest {

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val mib = 1024L * 1024L
    private val root = "cache:924c5c93-86d2-4907-a57a-1bdc17cff1fb"

    private fun manager(budgetBytes: Long): CacheManager {
        val db = Room.inMemoryDatabaseBuilder(context, TordelorDatabase::class.java).build()
        return CacheManager(context, db.contentDao(), CacheQuota(budgetBytes))
    }

    /**
     * Rows that keep the default dir point at a folder that never exists. That is enough for the
     * selection test, which never touches the disk.
     */
    private fun row(hash: Char, lastPlayedAtMs: Long, bytes: Long = mib, rootId: String = root, dir: File? = null) =
        TorrentCacheEntity(
            hash.toString().repeat(40), dir?.path ?: "/nowhere/$hash", bytes, lastPlayedAtMs, 1L, false, 0L, rootId,
            "0b7c3a52-9d3e-4c62-9a55-0f4f1e0c9b01",
        )

    @Test
    fun overBudgetTheLeastRecentlyPlayedTorrentIsEvicted() = runBlocking {
        // The budget is 2.5 MiB against three 1 MiB torrents. Removing b, the oldest at 100,
        // leaves 2 MiB, which is under the budget, so one eviction is enough.
        val cache = manager(budgetBytes = 2 * mib + mib / 2)
        // The volume the cache folder is on, as StatFs reports it: 64 GiB.
        ShadowStatFs.registerStats(cache.cacheDir.apply { mkdirs() }, 16 * 1024 * 1024, 8 * 1024 * 1024, 8 * 1024 * 1024)
        val played = mapOf('a' to 300L, 'b' to 100L, 'c' to 200L)
        for ((hash, at) in played) {
            val dir = File(cache.cacheDir, hash.toString()).apply { mkdirs() }
            File(dir, "film.mkv").writeBytes(ByteArray(mib.toInt()))
            cache.cacheDao.upsert(row(hash, at, dir = dir))
        }

        // The asserts after this read the result immediately without waitFor, so the eviction is
        // complete once the call returns true.
        assertTrue(CacheManager.evictIfNeeded(cache))

        val left = cache.loadRows().map { it.infoHash.first() }
        assertEquals(listOf('c', 'a'), left)
        assertFalse(File(cache.cacheDir, "b").exists())
        assertTrue(File(cache.cacheDir, "a/film.mkv").exists())
        assertTrue(File(cache.cacheDir, "c/film.mkv").exists())
    }

    @Test
    fun budgetRuleTakesOldestFirstAndSparesOpenAndDownloadedTorrents() {
        val cache = manager(budgetBytes = 0L)
        val rows = listOf(
            row('a', 10L),                                            // oldest, but open in the player
            row('b', 20L),
            row('c', 30L, rootId = "library:5f0e2b8a-3c1d-4e7f-9a6b-2d8c4e1f0a37:"), // offline download
            row('d', 40L),
            row('e', 50L),
        )
        // a is open in the player, so it is never chosen, even at quota 0.
        val open = ActiveTorrents(1L, mapOf("a".repeat(40) to "/nowhere/a"))

        // Free space of 100 MiB and zero reserves keep the volume out of the decision, so only the
        // quota picks victims, oldest first.
        fun victims(quota: Long) = EvictionJob.selectEvictions(
            cache, rows, open, null, emptySet(), emptySet(), emptyMap(), emptyMap(), emptyMap(),
            quota, 0L, freeBytes = 100 * mib, volumeReserve = 0L, reservedBytes = 0L,
        ).map { it.infoHash.first() }

        // a, b, d, e count 4 MiB against the budget (the download does not count); a stays.
        assertEquals(listOf<Char>(), victims(4 * mib))
        // At a quota of 3 MiB the cache is over by 1 MiB, and removing b alone brings 4 MiB down
        // to 3.
        assertEquals(listOf('b'), victims(3 * mib))
        // At 2 MiB + 1, 3 MiB remains over the quota after b, and removing d brings it to 2 MiB.
        assertEquals(listOf('b', 'd'), victims(2 * mib + 1))
        // At 0, every counted torrent except the open a goes, and the download c is never taken.
        assertEquals(listOf('b', 'd', 'e'), victims(0L))
    }

    private fun waitFor(done: () -> Boolean) {
        repeat(200) { if (done()) return; Thread.sleep(50) }
        throw AssertionError("timed out")
    }

    // A cache on a volume StatFs reports as 64 GiB (its headroom 3.2 GiB); each torrent's folder holds 1 MiB.
    private fun filled(vararg played: Pair<Char, Long>): CacheManager {
        // A 100 GiB budget means the budget itself never triggers evictions in the claim tests.
        val cache = manager(budgetBytes = 100L * 1024 * mib)
        ShadowStatFs.registerStats(cache.cacheDir.apply { mkdirs() }, 16 * 1024 * 1024, 8 * 1024 * 1024, 8 * 1024 * 1024)
        runBlocking {
            for ((hash, at) in played) {
                val dir = File(cache.cacheDir, hash.toString()).apply { mkdirs() }
                File(dir, "film.mkv").writeBytes(ByteArray(mib.toInt()))
                cache.cacheDao.upsert(row(hash, at, dir = dir))
            }
        }
        return cache
    }

    private fun CacheManager.open(hash: Char) =
        session.activate(TorrentCacheKey(hash.toString().repeat(40), root, "0b7c3a52-9d3e-4c62-9a55-0f4f1e0c9b01"), File(cacheDir, hash.toString()).path)

    /**
     * The claim is made for a torrent that has no row, so it can never be a candidate for removal
     * itself.
     */
    private fun CacheManager.claim(wanted: Long) = runBlocking { claimSpace("f".repeat(40), 0L, wanted, wanted, 0L) }

    @Test
    fun aClaimForMoreThanTheVolumeHasFreesRoomForItFromTheOtherTorrents() {
        val cache = filled('a' to 100L, 'b' to 200L, 'c' to 300L)
        cache.open('a')
        // Well within the budget, so only the claim's bytes make room: the volume lacks 1 MiB for it.
        val free = cache.cacheDir.usableSpace
        // A claim 1 GiB below the usable space fits at once and returns Claimed, with no eviction.
        assertEquals(ClaimResult.Claimed, cache.claim(free - 1024 * mib))
        // A claim larger than the volume returns Claiming and starts a pass that removes b and c.
        // a stays because it is open.
        assertEquals(ClaimResult.Claiming, cache.claim(free + mib))

        waitFor { runBlocking { cache.loadRows() }.size == 1 }
        assertEquals(listOf('a'), runBlocking { cache.loadRows() }.map { it.infoHash.first() })
        assertFalse(File(cache.cacheDir, "b").exists())
        assertFalse(File(cache.cacheDir, "c").exists())
        assertTrue(File(cache.cacheDir, "a/film.mkv").exists())
    }

    @Test
    fun aClaimWhosePassRemovedNothingIsRefusedUntilTheCacheChanges() {
        val cache = filled('a' to 100L)
        cache.open('a')
        val wanted = cache.cacheDir.usableSpace + 1024 * mib
        assertEquals(ClaimResult.Claiming, cache.claim(wanted))
        // The only torrent is open: once the pass removed nothing, another would remove nothing either.
        waitFor { cache.claim(wanted) == ClaimResult.Refused }
        // The stalled claim records the open key that blocked the pass.
        assertEquals(StalledClaim(setOf(TorrentCacheKey("a".repeat(40), root, "0b7c3a52-9d3e-4c62-9a55-0f4f1e0c9b01")), 1L), cache.stalledClaim)
        assertTrue(File(cache.cacheDir, "a/film.mkv").exists())

        // The player let go of it, so a pass can remove it now.
        cache.session.deactivate("a".repeat(40))
        // Deactivating changed the cache, so the same claim is no longer Refused, and a new pass
        // removes a.
        assertEquals(ClaimResult.Claiming, cache.claim(wanted))
        waitFor { runBlocking { cache.loadRows() }.isEmpty() }
        assertFalse(File(cache.cacheDir, "a").exists())
    }
}
