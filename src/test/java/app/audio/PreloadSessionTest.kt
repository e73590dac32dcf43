/*
 * The test builds one PlayerCeilingLoadControl over a shared 1024-byte allocator, a
 * PreloadRegistry that is given the ceiling, and a ClientMediaSource wrapping ten seconds of
 * silence. source.preload() yields the PreloadSession that PreloadMediaSource uses as its preload
 * control. Each test drives that session the way Media3 would, through continue-loading requests,
 * a takeover by a player, or an error. It then checks what the session posts on its channel and
 * whether the load control still lets the preload player, PlayerId.UNSET, load at its ceiling.
 */
package app.audio

import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.RendererCapabilities
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId
import androidx.media3.exoplayer.source.SilenceMediaSource
import androidx.media3.exoplayer.source.SinglePeriodTimeline
import androidx.media3.exoplayer.source.preload.PreloadException
import androidx.media3.exoplayer.source.preload.PreloadMediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultAllocator
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.test.core.app.ApplicationProvider
import app.preload.BaseLoadControlConfig
import app.preload.ClientMediaSource
import app.preload.PlayerAnalyticsForwarder
import app.preload.PlayerCeilingLoadControl
import app.preload.PreloadRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A preload opened on a torrent source may buffer past the player ceiling until it is taken over or fails. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PreloadSessionTest {
    /**
     * Allocator segments are 1024 bytes, so the two allocate calls in preloadAtCeiling put the
     * preload player at 2 × 1024 = 2048 bytes, exactly this ceiling.
     */
    private val ceiling: Long? = 2048L
    private val memory: Long? = null
    private val allocator = DefaultAllocator(true, 1024)
    private val registry = PreloadRegistry({ null }, {}, ::memory, ::ceiling)
    private val control = PlayerCeilingLoadControl(
        PlayerAnalyticsForwarder(DefaultLoadControl.Builder().setAllocator(allocator).build()),
        BaseLoadControlConfig(),
        allocator,
    )
    /**
     * SilenceMediaSource takes its duration in microseconds, so 10_000_000 is ten seconds of
     * silent audio.
     */
    private val source = ClientMediaSource(SilenceMediaSource(10_000_000L), registry)

    private fun preloadSource(session: PreloadSession): PreloadMediaSource {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        return PreloadMediaSource.Factory(
            DefaultMediaSourceFactory(context),
            session,
            DefaultTrackSelector(context),
            DefaultBandwidthMeter.getSingletonInstance(context),
            arrayOf<RendererCapabilities>(),
            allocator,
            Looper.getMainLooper(),
        ).createMediaSource(source)
    }

    /** The preload player (PlayerId.UNSET) at its ceiling. */
    private fun preloadAtCeiling(): LoadControl.Parameters {
        // The preload player is registered with the control before it allocates, so its two
        // allocations count against its own ceiling.
        control.onPrepared(PlayerId.UNSET)
        control.getAllocator(PlayerId.UNSET).allocate()
        control.getAllocator(PlayerId.UNSET).allocate()
        // The media item carries the registry as its tag. The timeline and period id below are
        // built from that item, so the parameters point back to the registry.
        val item = MediaItem.Builder().setUri("file:///next.mkv").setTag(registry).build()
        val timeline = SinglePeriodTimeline(60_000_000L, true, false, false, null, item)
        // The parameters describe a player at position zero with nothing buffered, at speed 1, not
        // playing and not rebuffering. Only the player id and the item's tag decide the outcome.
        return LoadControl.Parameters(
            PlayerId.UNSET, timeline, MediaPeriodId(timeline.getUidOfPeriod(0)),
            0L, 0L, 1f, false, false, C.TIME_UNSET, C.TIME_UNSET,
        )
    }

    @Test
    fun aPreloadBuffersPastTheCeilingUntilAPlayerTakesItOver() {
        val session = source.preload()
        val preload = preloadSource(session)
        val parameters = preloadAtCeiling()
        // The preload is still open and may load past the ceiling.
        assertTrue(control.shouldContinueLoading(parameters))
        // The buffered position is in microseconds and is reported in milliseconds: 1_500_000 /
        // 1000 = 1500.
        assertTrue(session.onContinueLoadingRequested(preload, 1_500_000L))
        assertEquals(ReadyState(1500L, false), session.channel.tryReceive().getOrNull())

        // A takeover by a player completes the session's listeners. After that, further
        // continue-loading requests are refused, and the same ceiling parameters now stop loading.
        session.onUsedByPlayer(preload)
        assertTrue(session.listeners.isCompleted)
        assertFalse(session.onContinueLoadingRequested(preload, 2_000_000L))
        assertFalse(control.shouldContinueLoading(parameters))
    }

    @Test
    fun aFailedPreloadReportsItsErrorAndEndsItsAllowance() {
        val session = source.preload()
        val error = PreloadException(MediaItem.EMPTY, "no peers", null)
        // An error ends the session the same way a takeover does. The error is posted as
        // FailedState, and the allowance's completion is finished.
        session.onPreloadError(error, preloadSource(session))
        assertEquals(FailedState(error), session.channel.tryReceive().getOrNull())
        assertTrue(session.preloadAllowance!!.completion.isCompleted)
        // A fresh preloadAtCeiling registers and allocates again, but without the allowance the
        // control holds the preload player at its ceiling.
        assertFalse(control.shouldContinueLoading(preloadAtCeiling()))
    }
}
