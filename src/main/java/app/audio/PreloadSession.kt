/*
 * The preload control of one source loaded ahead of playback (media3's PreloadMediaSource calls
 * it back; durationUs reads the wrapped source's duration). Each step becomes a LoadRequest on
 * channel: the duration once the source is prepared, the buffered time on every loading step, the
 * end of the source, or the error. The preload keeps loading while its buffer allowance (from
 * ClientMediaSource.preload) is open; listeners completes when a player takes the source over or
 * the preload fails, and the allowance is then closed, accepted only in the first case.
 * SuspendLambdaTask waits on channel and on these completions.
 */
package app.audio

import androidx.media3.common.C
import androidx.media3.exoplayer.source.preload.PreloadException
import androidx.media3.exoplayer.source.preload.PreloadMediaSource
import app.preload.PreloadBufferAllowance
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel

class PreloadSession(
    val preloadAllowance: PreloadBufferAllowance?,
    private val durationUs: () -> Long,
) : PreloadMediaSource.PreloadControl {
    val channel = Channel<LoadRequest>(Channel.UNLIMITED)
    val listeners = CompletableDeferred<Unit>()

    override fun onSourcePrepared(mediaSource: PreloadMediaSource): Boolean {
        // An unknown duration is not reported; the preload goes on either way.
        val durationUs = durationUs()
        if (durationUs != C.TIME_UNSET) channel.trySend(Duration2(durationUs / 1000))
        return isOpen()
    }

    override fun onTracksSelected(mediaSource: PreloadMediaSource): Boolean = isOpen()

    override fun onContinueLoadingRequested(mediaSource: PreloadMediaSource, bufferedDurationUs: Long): Boolean {
        channel.trySend(ReadyState(bufferedDurationUs / 1000, false))
        return isOpen()
    }

    override fun onLoadedToTheEndOfSource(mediaSource: PreloadMediaSource) {
        channel.trySend(ReadyState(null, true))
    }

    override fun onUsedByPlayer(mediaSource: PreloadMediaSource) {
        listeners.complete(Unit)
        preloadAllowance?.closeAllowance(true)
    }

    override fun onPreloadError(error: PreloadException, mediaSource: PreloadMediaSource) {
        channel.trySend(FailedState(error))
        // Nothing will be handed over, so the allowance ends here unless a period still holds it.
        preloadAllowance?.closeAllowance(false)
        preloadAllowance?.releaseIfIdle()
        listeners.complete(Unit)
    }

    // Without an allowance the preload is bounded by the player's ceiling alone.
    private fun isOpen(): Boolean = preloadAllowance?.let { synchronized(it) { it.open } } ?: true
}
