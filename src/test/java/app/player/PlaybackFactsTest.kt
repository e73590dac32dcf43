/*
 * The player logs objective facts about its decoders (PlaybackFactsLogger, as TvPlayerState
 * attaches it): playing a node names the audio decoder the device chose.
 */
package app.player

import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import testing.runMainUntil

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlaybackFactsTest {
    /**
     * Handed to serveTracksNode, which serves the test node on it.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val state = TvPlayerState(ApplicationProvider.getApplicationContext())

    @After
    fun stop() {
        state.release()
        server.stop(0)
        // Called in tearDown here, just as in the other tests that serve a tracks node.
        forgetTestDecoder()
    }

    @Test
    fun playingANodeLogsItsAudioDecoder() {
        // Unlike NextEpisodeCountdownTest, this call leaves decoder at its default, and the
        // decoder name expected below is test.mp3.decoder.
        state.play(NodeMedia(listOf(serveTracksNode(server)), null), 0L)
        runMainUntil { state.player.playbackState == Player.STATE_READY }
        // The fact can be logged after READY, so the test waits for the log on its own.
        runMainUntil { ShadowLog.getLogsForTag("PlaybackFacts").isNotEmpty() }
        // The message must match exactly, including the FACT prefix and the name=value form.
        assertTrue(ShadowLog.getLogsForTag("PlaybackFacts").any { it.msg == "FACT audio-decoder name=test.mp3.decoder" })
    }
}
