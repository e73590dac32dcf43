/*
 * Exercises a playback store kept in a tab-separated file: two sessions are attached to sources,
 * one is closed unplayed through runOperation, a flush block writes the file, and query blocks
 * check which sources are found. The second test finds a cached item by the key
 * StoreQueryBlock.cacheKey builds from it.
 */
package playback

import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import persistence.StoreFlushBlock
import tasks.StoreQueryBlock
import app.anime.EpisodeSource

/** The playback store as the prefetch job's kinds 2, 4, 5 and 6 use it: attach, close unplayed, flush, query. */
class PlaybackStoreTest {
    private val file = File(Files.createTempDirectory("plays").toFile(), "plays.tsv")
    /**
     * Unconfined starts the store's dispatched work in the calling thread.
     */
    private val store = PlaybackStore(file, Dispatchers.Unconfined)

    @Test
    fun aFlushWritesThePlayedSessionsAndLeavesOutTheOnesClosedUnplayed() = runBlocking {
        store.attach("s1", "src-a")
        store.attach("s2", "src-b")
        store.runOperation("onUnplayedSessionClosed", UnplayedSessionClosedBlock("s2", SessionSummary(900L, 0L), store, false, null))
        StoreFlushBlock(store, null).invoke(this)
        store.cached = null

        // Only the played session's line, its id and source split by a tab, reaches the file.
        assertEquals("s1\tsrc-a\n", file.readText())
        assertTrue(StoreQueryBlock("src-a", store, null, 17).invoke(this))
        assertFalse(StoreQueryBlock("src-b", store, null, 17).invoke(this))
    }

    @Test
    fun aCachedItemIsFoundByItsIdAndQualityTogether() = runBlocking {
        val source = EpisodeSource("cache:1", "1080p", "torrent")
        store.attach("s1", StoreQueryBlock.cacheKey(source))
        assertTrue(StoreQueryBlock(store, source, null, 18).invoke(this))
        // Same id with another quality gives another key, so nothing is found.
        assertFalse(StoreQueryBlock(store, EpisodeSource("cache:1", "720p", "torrent"), null, 18).invoke(this))
    }
}
