/*
 * The player's audio renderers (TolerantAudioRenderersFactory, as TvPlayerState builds its
 * ExoPlayer): the platform renderer plays MP3 but refuses DTS, which its sink screens out, and the
 * FFmpeg renderer behind it is offered DTS only (here FFmpeg is absent, so DTS stays unplayed).
 */
package app.audio

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.exoplayer.RendererCapabilities
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.video.VideoRendererEventListener
import androidx.test.core.app.ApplicationProvider
import app.player.DelegatingRenderer
import app.player.forgetTestDecoder
import app.player.serveTracksNode
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TolerantAudioTest {
    /**
     * Port 0 makes the system choose a free loopback port, so parallel runs do not collide.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @After
    fun stop() {
        // The server is stopped without a grace delay, and the test decoder is forgotten so a
        // later test does not inherit it.
        server.stop(0)
        forgetTestDecoder()
    }

    /**
     * The probe is a stereo 48 kHz format of the given MIME type. getFormatSupport keeps only the
     * format-support bits of the capabilities flags, so they can be compared with C.FORMAT_*
     * constants.
     */
    private fun support(capabilities: RendererCapabilities, mime: String) = RendererCapabilities.getFormatSupport(
        capabilities.supportsFormat(Format.Builder().setSampleMimeType(mime).setChannelCount(2).setSampleRate(48000).build()),
    )

    @Test
    fun dtsIsLeftToFfmpegAndTheRestToThePlatform() {
        serveTracksNode(server) // registers the device's MP3 decoder
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Renderers are created the way a player would create them, on the main looper with empty
        // event listeners and no-op text and metadata outputs.
        val renderers = TolerantAudioRenderersFactory(context).createRenderers(
            Handler(Looper.getMainLooper()), object : VideoRendererEventListener {}, object : AudioRendererEventListener {}, {}, {},
        )
        // Audio renderers keep the factory's order, so index 0 is the platform renderer and index
        // 1 is the FFmpeg one.
        val audio = renderers.filter { it.trackType == C.TRACK_TYPE_AUDIO }
        assertTrue(audio[0] is FallbackVideoRenderer)
        assertTrue(audio[1] is DelegatingRenderer)
        assertEquals(C.FORMAT_HANDLED, support(audio[0].capabilities, "audio/mpeg"))
        assertNotEquals(C.FORMAT_HANDLED, support(audio[0].capabilities, "audio/vnd.dts"))
        // The FFmpeg renderer reports MP3 as an unsupported type, so MP3 can only go to the
        // platform renderer at index 0.
        assertEquals(C.FORMAT_UNSUPPORTED_TYPE, support(audio[1].capabilities, "audio/mpeg"))
        assertNotEquals(C.FORMAT_HANDLED, support(audio[1].capabilities, "audio/vnd.dts"))
    }
}
