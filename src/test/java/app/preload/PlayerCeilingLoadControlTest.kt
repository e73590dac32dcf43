/*
 * Checks that PlayerCeilingLoadControl stops loading, and lets playback start, once the bytes
 * handed out by its allocator reach the ceiling that the item's PreloadRegistry reports. Each test
 * first sets the budget and calls onPrepared, then queries the control with parameters whose media
 * item carries the registry as its tag, which is how a load decision reaches the ceiling.
 * Allocations go through control.getAllocator(), each one taking a 1024-byte block from the
 * allocator that is shared with the wrapped DefaultLoadControl. When there is no ceiling, the
 * wrapped control's answer stands.
 */
package app.preload

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId
import androidx.media3.exoplayer.source.SinglePeriodTimeline
import androidx.media3.exoplayer.upstream.DefaultAllocator
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlayerCeilingLoadControlTest {

    /**
     * Holds mutable values read through the bound property references given to PreloadRegistry, so
     * a test can set the ceiling after the registry exists; both start as null.
     */
    private class Budget {
        var memory: Long? = null
        var ceiling: Long? = null
    }

    /**
     * An individual allocation length of 1024 makes each allocate() a 1024-byte block, the unit
     * the ceilings below are counted in.
     */
    private val allocator = DefaultAllocator(true, 1024)
    private val budget = Budget()
    private val registry = PreloadRegistry({ null }, {}, budget::memory, budget::ceiling)
    /**
     * The same allocator goes to the wrapped DefaultLoadControl and to the ceiling control, so
     * both see the same allocations.
     */
    private val control = PlayerCeilingLoadControl(
        PlayerAnalyticsForwarder(DefaultLoadControl.Builder().setAllocator(allocator).build()),
        BaseLoadControlConfig(),
        allocator,
    )
    private val player = PlayerId("main")

    private fun parameters(): LoadControl.Parameters {
        // The registry reaches the control only as this media item's tag; a 60-second seekable
        // single-period timeline carries the item.
        val item = MediaItem.Builder().setUri("file:///movie.mkv").setTag(registry).build()
        val timeline = SinglePeriodTimeline(60_000_000L, true, false, false, null, item)
        val period = MediaPeriodId(timeline.getUidOfPeriod(0))
        return LoadControl.Parameters(player, timeline, period, 0L, 0L, 1f, false, false, C.TIME_UNSET, C.TIME_UNSET)
    }

    @Test
    fun loadingStopsOnceThePlayersBytesReachTheItemsCeiling() {
        // 2048 bytes is exactly two 1024-byte blocks.
        budget.ceiling = 2048L
        control.onPrepared(player)
        assertTrue(control.shouldContinueLoading(parameters()))

        // Two allocations of 1024 bytes through the player's allocator reach the ceiling.
        control.getAllocator().allocate()
        control.getAllocator().allocate()

        assertFalse(control.shouldContinueLoading(parameters()))
    }

    @Test
    fun withoutACeilingTheWrappedControlDecides() {
        control.onPrepared(player)
        control.getAllocator().allocate()
        control.getAllocator().allocate()

        // With no ceiling set, 2048 allocated bytes stop nothing, and the wrapped control keeps
        // loading with nothing yet buffered.
        assertTrue(control.shouldContinueLoading(parameters()))
    }

    @Test
    fun reachingTheCeilingCountsAsReadyToStart() {
        // One block reaches this ceiling; with nothing allocated yet, playback is not allowed to
        // start.
        budget.ceiling = 1024L
        control.onPrepared(player)
        assertFalse(control.shouldStartPlayback(parameters()))

        control.getAllocator().allocate()

        assertTrue(control.shouldStartPlayback(parameters()))
    }
}
