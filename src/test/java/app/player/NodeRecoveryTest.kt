/*
 * The recovery rules TvPlayerState rests on, with nodes served on loopback: a node that fails
 * moves playback to the next node, an ended episode counts down to the next one, a node that refuses the token (403) has its token refreshed and
 * plays with the new one, and with no node left the error is reported once the retries are spent
 * (and classified for the screen); a paused player counts as settled (readyFlag).
 */
package app.player

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import fallback.FallbackReason
import fallback.GiveUp
import fallback.RetrySame
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.runMainUntil
import testing.silentMp3

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NodeRecoveryTest {
    /**
     * The server starts at construction so base can read its port; each test then registers its
     * node contexts on the running server.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
    private val base = "http://127.0.0.1:${server.address.port}"
    /**
     * One TvPlayerState per test; stop releases it.
     */
    private val state = TvPlayerState(ApplicationProvider.getApplicationContext())

    /** A 2 s HLS node at /[name]/ that answers [status] unless the cookie is [cookie] (when given). */
    private fun node(name: String, status: Int, cookie: String? = null): String {
        val segment = silentMp3()
        val playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:2.0,\nseg0.mp3\n#EXT-X-ENDLIST\n"
        server.createContext("/$name/") { ex ->
            val ok = if (cookie != null) ex.requestHeaders.getFirst("Cookie") == cookie else status == 200
            // Paths ending in .m3u8 get the playlist, and every other path under the node gets the
            // segment.
            val body = if (ex.requestURI.path.endsWith(".m3u8")) playlist.toByteArray() else segment
            // A length of -1 sends the error status with no body, and close ends the exchange.
            if (ok) { ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) } }
            else { ex.sendResponseHeaders(status, -1); ex.close() }
        }
        return "$base/$name/index.m3u8"
    }

    @After
    fun stop() {
        state.release()
        server.stop(0)
    }

    @Test
    fun aFailingNodeMovesPlaybackToTheNext() {
        val switches = ArrayList<Any?>()
        state.onNodeSwitch.value = { switches.add(it) }
        // Node a always answers 500 and node b serves; no token is given.
        state.play(NodeMedia(listOf(node("a", 500), node("b", 200)), null), 0L)
        runMainUntil { state.player.playbackState == Player.STATE_READY || state.playbackError.value != null }
        assertEquals(1, state.nodeIndex.intValue)
        assertEquals(null, state.playbackError.value)
        // Exactly one switch is reported: from node 0 to node 1, for an ERROR.
        assertEquals(listOf(NodeSwitchInfo(0, 1, FallbackReason.ERROR, 0L)), switches)
    }

    @Test
    fun aRefusedTokenIsRefreshedAndTheNodePlays() {
        var refreshed = 0
        // The callback counts each request and hands the state a new token through refreshToken.
        state.onRefreshToken.value = { refreshed++; state.refreshToken("new") }
        // The node refuses the "old" token with 403 and serves only the cookie hls_token=new.
        state.play(NodeMedia(listOf(node("a", 403, cookie = "hls_token=new")), "old"), 0L)
        runMainUntil { state.player.playbackState == Player.STATE_READY || state.playbackError.value != null }
        assertEquals(1, refreshed)
        assertEquals(null, state.playbackError.value)
    }

    @Test
    fun anEndedEpisodeCountsDownAndStartsTheNext() {
        var next = 0
        state.onNextEpisode.value = { next++ }
        state.play(NodeMedia(listOf(node("a", 200)), null), 0L)
        // The 2 s node ends quickly, and the countdown goes positive before the next-episode
        // callback is called.
        runMainUntil { state.countdown.intValue > 0 }
        assertEquals(0, next)
        runMainUntil { next == 1 }
        // The countdown is back at 0 once the next episode has been requested.
        assertEquals(0, state.countdown.intValue)
    }

    @Test
    fun withNoNodeLeftARetryableErrorIsRetriedThirtySecondsApartThenReported() {
        // A single node is set directly, so decide has no further node to move to.
        state.currentMedia.value = NodeMedia(listOf("$base/a/index.m3u8"), null)
        val error = PlaybackException("down", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED)
        // The same network error is retried at 40 s, given up at 50 s (only 10 s later), and
        // retried again at 70 s (30 s after the first retry). An unspecified error is given up on
        // at once.
        assertEquals(RetrySame, state.decide(error, 40_000L, 0L))
        assertEquals(GiveUp, state.decide(error, 50_000L, 0L))
        assertEquals(RetrySame, state.decide(error, 70_000L, 0L))
        assertEquals(GiveUp, state.decide(PlaybackException("bad", null, PlaybackException.ERROR_CODE_UNSPECIFIED), 200_000L, 0L))

        // Handling an error with no node left publishes it as the event bus's last error.
        state.handlePlaybackError(PlaybackException("bad", null, PlaybackException.ERROR_CODE_UNSPECIFIED))
        assertTrue(state.eventBus.lastError.value != null)
    }

    @Test
    fun theLastNodesErrorIsClassifiedForTheScreenAndAPauseSettles() {
        val settled = ArrayList<Boolean>()
        // Records every value the state reports through limitState.
        state.limitState.value = { settled.add(it) }
        state.play(NodeMedia(listOf(node("a", 200)), null), 0L)
        runMainUntil { state.player.playbackState == Player.STATE_READY }
        state.player.pause()
        // The paused player must raise readyFlag, and exactly one true must have been reported.
        runMainUntil { state.readyFlag.value }
        assertEquals(listOf(true), settled)

        // The same state plays a new node that answers 404. The error must be classified as
        // ServerError and put the screen into ERROR.
        state.play(NodeMedia(listOf(node("b", 404)), null), 0L)
        runMainUntil { state.playbackError.value != null }
        assertEquals(PlaybackErrorKind.ServerError, state.playbackErrorKind.value)
        assertEquals(PlayerScreenState.ERROR, state.playerState.value)
    }
}
