/*
 * Progress while a film plays (PlaybackPollingJob kind 0 through PlaybackController): after ten
 * seconds of watching, the server gets a "view" playback event for the title and the position is
 * saved as watch progress; a pause stops the watched time. A film whose node gives no video is not
 * saved: its reports carry no known duration.
 */
package app.player

import android.content.Context
import android.os.Looper
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import app.content3.ApiProvider
import app.continuation.TokenManager
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.tordelor.stub.BackendStub
import testing.runMainUntil

/**
 * The main looper's clock is moved by hand with idleFor, so watched time can be pushed forward
 * without waiting in real time.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlayerProgressJobTest {
    /**
     * Port 0 picks a free port. Only the second test starts this server directly; in the first
     * test serveTracksNode starts it.
     */
    private val media = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val tokens = TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE))
    /**
     * Nullable so that tearDown's safe call skips stop when a test ended before creating the
     * BackendStub.
     */
    private var stub: BackendStub? = null

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub?.stop()
        media.stop(0)
        // Clears codec state even after the decoder=false test, which clears ExoPlayer's decoder
        // cache instead of registering a decoder.
        forgetTestDecoder()
    }

    @Test
    fun tenSecondsWatchedSendAViewAndSaveTheProgress() {
        // 30 segments of 2 s give 60 s of media, more than the roughly 10 s watched here. With
        // decoder=false, the player's clock alone moves playback forward.
        stub = stubWithNode(serveTracksNode(media, segments = 30, decoder = false))
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub!!.baseUrl)
        val api = ApiProvider(context, tokens)
        val (handOff, progress) = handOffFilm(context, stub!!, api, tokens)
        val controller = PlaybackController(context, api.contentApi, progress)
        controller.start(handOff)
        runMainUntil { controller.state.value?.player?.playbackState == Player.STATE_READY }
        val state = controller.state.value!!
        // Nothing is reported at ready, because a view needs ten watched seconds.
        assertTrue(stub!!.playbackEvents.isEmpty())

        runMainUntil { stub!!.playbackEvents.isNotEmpty() }
        // A string JsonPrimitive prints with its quotes, so they are trimmed off before comparing.
        assertEquals("view", stub!!.playbackEvents.single()["event"]?.toString()?.trim('"'))
        assertTrue(state.viewEvents.value.watchedTime >= 10_000L)
        // The server-side save is polled separately from the event, since the two requests
        // complete on their own.
        runMainUntil { (runBlocking { api.watchProgressApi.getContentProgress("m1") }.movieProgress?.watchedSeconds ?: 0) >= 10 }

        state.player.pause()
        runMainUntil { !state.player.isPlaying }
        val watched = state.viewEvents.value.watchedTime
        // Eleven seconds is more than the ten-second threshold. If paused time counted,
        // watchedTime would grow and a second event would follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertEquals(watched, state.viewEvents.value.watchedTime)
        assertEquals(1, stub!!.playbackEvents.size)
        controller.stop()
    }

    @Test
    fun aFilmWhoseNodeGivesNoVideoIsNotSaved() {
        // No context is registered on this server, so the master playlist request gets a 404 and
        // the player reports an error.
        media.start()
        stub = stubWithNode("http://127.0.0.1:${media.address.port}/node/master.m3u8")
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub!!.baseUrl)
        val api = ApiProvider(context, tokens)
        val (handOff, progress) = handOffFilm(context, stub!!, api, tokens)
        val controller = PlaybackController(context, api.contentApi, progress)
        controller.start(handOff)
        runMainUntil { controller.state.value?.playbackError?.value != null }
        val state = controller.state.value!!
        val save = state.onProgress.value
        var reports = 0
        // Wraps the saving callback to count reports while still forwarding each one. This shows
        // that reports do arrive and are still not saved.
        state.onProgress.value = { position, duration -> reports++; save(position, duration) }
        runMainUntil { reports > 0 }
        // 40 steps of 250 ms move the looper 10 s in total. The short real sleeps give IO
        // coroutines time to run between steps.
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); Thread.sleep(25) }
        // Neither the local progress store nor the server holds progress for m1.
        assertNull(runBlocking { progress.observeProgress("m1").first() })
        assertNull(runBlocking { api.watchProgressApi.getContentProgress("m1") }.movieProgress)
        controller.stop()
    }
}
