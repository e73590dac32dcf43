/*
 * Builds the base factory's renderers around one shared ForwardingAudioSink, then swaps and
 * inserts entries at the position where the base started adding. DTS_MIME_TYPES is read both here
 * and by ForwardingAudioSink.getFormatSupport, so changing it changes which formats the sink rejects and which
 * the inserted DelegatingRenderer accepts.
 */
package app.audio

import android.content.Context
import android.os.Handler
import android.util.Log
import androidx.media3.decoder.ffmpeg.FfmpegLibrary
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import app.player.RendererFactory3
import app.player.DelegatingRenderer

class TolerantAudioRenderersFactory(context: Context) : DefaultRenderersFactory(context) {

    private val decoderFactory: Function3<Handler, AudioRendererEventListener?, ForwardingAudioSink, Renderer> = DEFAULT_DECODER_FACTORY
    private val extraMimeTypes: Set<String> = emptySet()

    override fun buildAudioRenderers(
        context: Context,
        extensionRendererMode: Int,
        videoRendererEventListener: MediaCodecSelector,
        enableDecoderFallback: Boolean,
        audioRendererEventListener: AudioSink,
        audioRendererEventHandler: Handler,
        audioErrorSink: AudioRendererEventListener,
        renderersOut: ArrayList<Renderer>,
    ) {
        val startCount = renderersOut.size
        // The cast throws ClassCastException unless the given sink is a DefaultAudioSink.
        val wrappedSink = ForwardingAudioSink(audioRendererEventListener as DefaultAudioSink)
        val videoEventHandler = videoRendererEventListener
        super.buildAudioRenderers(context, extensionRendererMode, videoEventHandler, enableDecoderFallback, wrappedSink, audioRendererEventHandler, audioErrorSink, renderersOut)
        // Example: an empty list that the base fills with three renderers has its index 0
        // replaced, gets the DelegatingRenderer at index 1, and the other two shift to 2 and 3; if
        // the base adds nothing, the list is left as is.
        if (renderersOut.size > startCount) {
            renderersOut[startCount] = FallbackVideoRenderer(
                context,
                codecAdapterFactory,
                videoEventHandler,
                audioRendererEventHandler,
                audioErrorSink,
                wrappedSink,
            )
            // extraMimeTypes is always empty, so only the two DTS types are allowed.
            val allowedMimeTypes = DTS_MIME_TYPES + extraMimeTypes
            renderersOut.add(startCount + 1, DelegatingRenderer(decoderFactory(audioRendererEventHandler, audioErrorSink, wrappedSink), allowedMimeTypes))
            Log.i("TolerantAudio", "FFmpeg audio: available=${FfmpegLibrary.isAvailable()} version=${FfmpegLibrary.getVersion()}")
        }
    }

    companion object {
        val DTS_MIME_TYPES = setOf("audio/vnd.dts", "audio/vnd.dts.hd")
        private val DEFAULT_DECODER_FACTORY = RendererFactory3(1)
    }
}
