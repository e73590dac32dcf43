/*
 * Wraps a delegate of the same interface and forwards every call unchanged, with two exceptions: j
 * wraps its callback in ForwardingCallback kind 12, and s runs releaseClients after delegating.
 * releaseClients wakes every client in registry.controller whose preload is this wrapper's source.
 * It also releases those clients when shouldRelease has been set from outside and the delegate
 * reports the end-of-source value. shouldRelease starts false.
 */
package app.preload

import androidx.media3.exoplayer.LoadingInfo
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.source.MediaPeriod
import androidx.media3.exoplayer.source.SampleStream
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import app.callbacks.ForwardingCallback

internal class PreloadTrackWrapper(
    private val registry: ClientMediaSource,
    val delegate: MediaPeriod,
    val client: PreloadSource,
) : MediaPeriod {
    var shouldRelease = false
    override fun isLoading(): Boolean = delegate.isLoading()

    fun releaseClients() {
        // While delegate.isLoading() is true, clients are neither woken nor released.
        if (delegate.isLoading()) return
        // Long.MIN_VALUE marks the end of the source.
        val releaseAll = shouldRelease && delegate.getBufferedPositionUs() == Long.MIN_VALUE
        registry.controller.clients
            .filter { it.allowance === client }
            .forEach { wrapper ->
                wrapper.resume()
                // Without releaseAll, clients are only woken and stay registered.
                if (releaseAll) {
                    wrapper.release()
                }
            }
    }

    override fun getBufferedPositionUs(): Long = delegate.getBufferedPositionUs()
    override fun getNextLoadPositionUs(): Long = delegate.getNextLoadPositionUs()
    override fun prepare(callback: MediaPeriod.Callback, positionUs: Long) = delegate.prepare(ForwardingCallback(this, 12, callback), positionUs)
    override fun getTrackGroups(): TrackGroupArray = delegate.getTrackGroups()
    public override fun readDiscontinuity(): Long = delegate.readDiscontinuity()
    override fun maybeThrowPrepareError() = delegate.maybeThrowPrepareError()
    override fun discardBuffer(positionUs: Long, toKeyframe: Boolean) = delegate.discardBuffer(positionUs, toKeyframe)
    override fun seekToUs(positionUs: Long): Long = delegate.seekToUs(positionUs)
    override fun getAdjustedSeekPositionUs(positionUs: Long, seekParameters: SeekParameters): Long =
        delegate.getAdjustedSeekPositionUs(positionUs, seekParameters)

    /**
     * Runs after every continueLoading call, whatever it returned, so clients are rechecked each time.
     */
    override fun continueLoading(loadingInfo: LoadingInfo): Boolean = delegate.continueLoading(loadingInfo).also { releaseClients() }
    override fun selectTracks(
        selections: Array<ExoTrackSelection?>,
        mayRetainStreamFlags: BooleanArray,
        streams: Array<SampleStream?>,
        streamResetFlags: BooleanArray,
        positionUs: Long,
    ): Long = delegate.selectTracks(
        selections,
        mayRetainStreamFlags,
        streams,
        streamResetFlags,
        positionUs,
    )

    override fun reevaluateBuffer(positionUs: Long) = delegate.reevaluateBuffer(positionUs)
}
