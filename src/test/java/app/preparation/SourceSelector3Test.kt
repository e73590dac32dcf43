/*
 * SourceSelector3, the refresh of expired torrent sources: each candidate id is fetched at most
 * once, a fresh entry replaces the candidate, one without metadata counts as missing when metadata
 * is required, and a fetch that gives no list fails the refresh without allowing a second fetch.
 */
package app.preparation

import app.anime.TorrentCandidate
import app.anime.TorrentMetadataDescriptor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class SourceSelector3Test {
    private val metadata = TorrentMetadataDescriptor("a".repeat(64), 1000L)

    private fun candidate(id: String, url: String, meta: TorrentMetadataDescriptor? = null) =
        TorrentCandidate(id, "1080p", "fhd", null, url, "", null, meta != null, null, meta)

    @Test
    fun freshEntryReplacesCandidateOncePerId() = runBlocking {
        val fetched = mutableListOf<String>()
        val old = candidate("s1", "old-url")
        val fresh = candidate("s1", "new-url", metadata)
        val bare = candidate("s2", "other-url")
        val selector = SourceSelector3(requireMetadata = true) { id -> fetched += id; listOf(fresh, bare) }

        assertSame(old, selector.lookup(old))
        assertEquals(fresh, selector.refresh(old))
        assertNull(selector.refresh(old))
        assertEquals(listOf("s1"), fetched)
        // After the fetch, a listed entry without metadata counts as missing.
        assertNull(selector.lookup(candidate("s2", "other-url")))
    }

    @Test
    fun missingListFailsAndIsNotFetchedAgain() = runBlocking {
        var calls = 0
        val selector = SourceSelector3(requireMetadata = false) { calls++; null }
        val thrown = runCatching { selector.refresh(candidate("s1", "url")) }.exceptionOrNull()
        assertEquals(SourceRefreshException::class.java, thrown?.javaClass)
        assertNull(selector.refresh(candidate("s1", "url")))
        assertEquals(1, calls)
    }
}
