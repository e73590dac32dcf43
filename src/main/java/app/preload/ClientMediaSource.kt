/*
 * Wraps another media source so each period it creates gets its own ClientSession over an adapted
 * allocator, registered with the PreloadRegistry. createPeriod records the session and may give it
 * to an open preload. releasePeriod detaches matching clients before releasing. preload opens the
 * buffer allowance a preload of this source runs under and gives its PreloadSession.
 */
package app.preload

import android.os.SystemClock
import androidx.media3.common.C
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.source.MediaPeriod
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId
import androidx.media3.exoplayer.source.WrappingMediaSource
import androidx.media3.exoplayer.upstream.Allocator
import app.audio.PreloadSession

internal class ClientMediaSource(
    source: MediaSource,
    val controller: PreloadRegistry
) : WrappingMediaSource(source) {

    override fun createPeriod(id: MediaPeriodId, allocator: Allocator, pos: Long): MediaPeriod {

        val bridge = TrackedAllocator(allocator)

        val session = PreloadSource(bridge)
        controller.sessionsByKey[id] = session
        // Thread state holds the session only while the inner createPeriod runs; the finally block
        // clears it even if that call throws.
        controller.threadState.set(session)

        controller.currentPreload?.let { preload ->
            synchronized(preload) {
                // Checked under the preload's lock, so only the first session created while it is
                // open becomes its handover allowance.
                if (!preload.open) return@let
                if (preload.handoverAllowance != null) return@let
                preload.handoverAllowance = session
            }
        }

        try {
            val period = mediaSource.createPeriod(id, bridge, pos)
            return PreloadTrackWrapper(this, period, session)
        } finally {
            controller.threadState.remove()
        }
    }

    override fun releasePeriod(mediaPeriod: MediaPeriod) {
        mediaPeriod as PreloadTrackWrapper
        val session = mediaPeriod.client
        controller.clients
            .filter { it.allowance === session }
            .forEach { it.release() }
        super.releasePeriod(mediaPeriod.delegate)
        if (!session.closed) controller.release(session)
    }

    /** The wrapped source's duration once its timeline is known; C.TIME_UNSET before. */
    @Volatile var durationUs = C.TIME_UNSET

    override fun onChildSourceInfoRefreshed(newTimeline: Timeline) {
        if (!newTimeline.isEmpty) durationUs = newTimeline.getWindow(0, Timeline.Window()).durationUs
        super.onChildSourceInfoRefreshed(newTimeline)
    }

    /**
     * Opens a new buffer allowance in the registry for loading this source ahead of playback:
     * the first period created while it is open becomes its handover session, and the preload
     * player may buffer past its ceiling, up to 64 MiB, for a minute. An allowance still open from
     * an earlier preload is closed unaccepted and released first. The returned session is the
     * preload's control.
     */
    fun preload(): PreloadSession {
        controller.currentPreload?.let { previous ->
            previous.closeAllowance(false)
            previous.releaseIfIdle()
        }
        val allowance = PreloadBufferAllowance(PRELOAD_EXTRA_BYTES, SystemClock.elapsedRealtime() + PRELOAD_WINDOW_MS)
        controller.currentPreload = allowance
        return PreloadSession(allowance) { durationUs }
    }

    companion object

}

private const val PRELOAD_EXTRA_BYTES = 64L * 1024 * 1024
private const val PRELOAD_WINDOW_MS = 60_000L
