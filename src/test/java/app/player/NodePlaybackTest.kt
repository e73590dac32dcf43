/*
 * A stream node plays: an HLS playlist and its segment served on loopback are opened through
 * HlsMediaSourceFactory (the source the node path builds) into an ExoPlayer, which gets ready with
 * the node's audio track; every request carries the node's token as the hls_token cookie.
 */
package app.player

import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.runMainUntil
import testing.silentMp3

/**
 * The player needs an Android context and a main looper, which Robolectric supplies.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NodePlaybackTest {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * A thread-safe list, because the handler adds from the server's threads while the test thread
     * reads it; a request with no Cookie header is recorded as null.
     */
    private val cookies = CopyOnWriteArrayList<String?>()

    /**
     * Each request's Cookie header is recorded before the 200 reply, and the body length is sent
     * up front.
     */
    private fun serve(path: String, type: String, body: ByteArray) = server.createContext(path) { ex ->
        cookies.add(ex.requestHeaders.getFirst("Cookie"))
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(200, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun hlsNodePlaysWithItsTokenCookie() {
        // A VOD playlist with a single 2 s segment; its relative name resolves against the
        // playlist URL to /node/seg0.mp3.
        val playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-PLAYLIST-TYPE:VOD\n" +
            "#EXTINF:2.0,\nseg0.mp3\n#EXT-X-ENDLIST\n"
        serve("/node/index.m3u8", "application/vnd.apple.mpegurl", playlist.toByteArray())
        serve("/node/seg0.mp3", "audio/mpeg", silentMp3())
        // Started only after both contexts are registered.
        server.start()
        val url = "http://127.0.0.1:${server.address.port}/node/index.m3u8"

        // Bound to the main looper so that runMainUntil, which drives that looper, advances
        // playback.
        val player = ExoPlayer.Builder(ApplicationProvider.getApplicationContext()).setLooper(Looper.getMainLooper()).build()
        // The token "abc" given here is the value the cookie assertions expect.
        player.setMediaSource(HlsMediaSourceFactory().createSource(PlaybackRequest2(url, "abc")))
        player.prepare()
        // The wait also ends on an error, so a failing source cannot hang the test; the assertion
        // below tells the two outcomes apart.
        runMainUntil { player.playbackState == Player.STATE_READY || player.playerError != null }

        assertEquals(null, player.playerError)
        assertTrue(player.currentTracks.containsType(C.TRACK_TYPE_AUDIO))
        // Two or more entries means at least the playlist and the segment were both requested.
        assertTrue(cookies.size >= 2)
        // Every entry must match, so a request sent without the cookie, recorded as null, fails
        // the test.
        assertTrue(cookies.all { it == "hls_token=abc" })
        player.release()
    }
}
