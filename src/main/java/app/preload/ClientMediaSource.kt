/*
 * Wraps another media source so each period it creates gets its own ClientSession over an adapted
 * allocator, registered with the PreloadRegistry. createPeriod records the session and may give it
 * to an open preload. releasePeriod detaches matching clients before releasing.
 */
package app.preload

import androidx.media3.exoplayer.source.MediaPeriod
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId
import androidx.media3.exoplayer.source.WrappingMediaSource
import androidx.media3.exoplayer.upstream.Allocator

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

    companion object

}
