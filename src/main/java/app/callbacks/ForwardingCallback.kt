/*
 * The prepare callback a wrapping media period hands its inner period (PreloadTrackWrapper builds
 * it as kind 12): the inner period's onPrepared and onContinueLoadingRequested reach the player's
 * callback naming the wrapper, so the player only ever sees the period it was given.
 */
package app.callbacks

import androidx.media3.exoplayer.source.MediaPeriod

class ForwardingCallback(
    private val wrapper: MediaPeriod,
    kind: Int,
    private val callback: MediaPeriod.Callback,
) : MediaPeriod.Callback {
    override fun onPrepared(mediaPeriod: MediaPeriod) = callback.onPrepared(wrapper)

    override fun onContinueLoadingRequested(source: MediaPeriod) = callback.onContinueLoadingRequested(wrapper)
}
