/*
 * Checks how a resolver fed a fixed master playlist chooses what to open: the tallest variant
 * within the height limit, the previous choice when one is given, or the query's own URL for a
 * media playlist.
 */
package resolver

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import streaming.StreamQuery

/** Which variant of a master playlist the player opens. */
class PlaylistResolverTest {
    private val master = """
        #EXTM3U
        #EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360
        360/index.m3u8
        #EXT-X-STREAM-INF:BANDWIDTH=2800000,RESOLUTION=1280x720
        720/index.m3u8
        #EXT-X-STREAM-INF:BANDWIDTH=5000000,RESOLUTION=1920x1080
        https://cdn.example/1080/index.m3u8
    """.trimIndent()
    /**
     * The loader always returns the master text, whatever it is asked for.
     */
    private val resolver = PlaylistResolver { master }
    private val query = StreamQuery("https://node.example/title/master.m3u8")

    @Test
    fun theTallestVariantWithinTheHeightWinsAndRelativeAddressesResolve() = runBlocking {
        // Of 360 and 720, both within 720 lines, 720 wins, and its relative path resolves against
        // the master's folder.
        assertEquals("https://node.example/title/720/index.m3u8", PlaylistResolver.resolve(resolver, query, ResolveOptions(720), null))
        // A limit of 0 acts as no limit: the 1080 variant wins, and its absolute address is kept
        // as written.
        assertEquals("https://cdn.example/1080/index.m3u8", PlaylistResolver.resolve(resolver, query, ResolveOptions(0), null))
        // Nothing fits 240 lines: the smallest variant is played.
        assertEquals("https://node.example/title/360/index.m3u8", PlaylistResolver.resolve(resolver, query, ResolveOptions(240), null))
    }

    @Test
    fun theVariantPlayedBeforeStaysAndAMediaPlaylistIsPlayedAsItIs() = runBlocking {
        val previous = "https://node.example/title/360/index.m3u8"
        assertEquals(previous, PlaylistResolver.resolve(resolver, query, ResolveOptions(1080), previous))
        val media = PlaylistResolver { "#EXTM3U\n#EXTINF:4.0,\nseg0.ts\n" }
        // With no stream entries there is no variant to pick, so the query's URL is returned.
        assertEquals(query.url, PlaylistResolver.resolve(media, query, ResolveOptions(1080), null))
    }
}
