/*
 * Builds the base factory's renderers around one shared ForwardingAudioSink, then swaps and
 * inserts entries at the position where the base started adding. DTS_MIME_TYPES is read both here
 * and by ForwardingAudioSink.y, so changing it changes which formats the sink rejects and which
 * the inserted DelegatingRenderer accepts.
 */
package app.audio

import android.content.Context
import android.os.Handler
import android.util.Log
import androidx.media3.decoder.ffmpeg.FfmpegLibrary
import h4.j_2
import h4.k1_2
import app.player.RendererFactory3
import app.player.DelegatingRenderer

class TolerantAudioRenderersFactory(context: Context) : j_2(context) {

    private val decoderFactory: Function3<Handler, j4.x_2?, ForwardingAudioSink, k1_2> = DEFAULT_DECODER_FACTORY
    private val extraMimeTypes: Set<String> = emptySet()

    override fun a(
        context: Context,
        videoRendererEventListener: o4.s_2?,
        audioRendererEventListener: j4.d0,
        audioRendererEventHandler: Handler,
        audioErrorSink: j4.x_2?,
        renderersOut: ArrayList<k1_2>,
    ) {
        val startCount = renderersOut.size
        // The cast throws ClassCastException unless the given listener is a j4.u0_2.
        val wrappedSink = ForwardingAudioSink(audioRendererEventListener as j4.u0_2)
        val videoEventHandler = i4.g_2(26)
        super.a(context, videoEventHandler, wrappedSink, audioRendererEventHandler, audioErrorSink, renderersOut)
        // Example: an empty list that the base fills with three renderers has its index 0
        // replaced, gets the DelegatingRenderer at index 1, and the other two shift to 2 and 3; if
        // the base adds nothing, the list is left as is.
        if (renderersOut.size > startCount) {
            renderersOut[startCount] = FallbackVideoRenderer(
                context,
                c as n4.b_2,
                videoEventHandler,
                audioRendererEventHandler,
                audioErrorSink,
                wrappedSink,
            )
            // extraMimeTypes is always empty, so only the two DTS types are allowed.
            val allowedMimeTypes = DTS_MIME_TYPES + extraMimeTypes
            renderersOut.add(startCount + 1, DelegatingRenderer(decoderFactory(audioRendererEventHandler, audioErrorSink, wrappedSink), allowedMimeTypes))
            Log.i("TolerantAudio", "FFmpeg audio: available=${FfmpegLibrary.d()} version=${FfmpegLibrary.c()}")
        }
    }

    companion object {
        val DTS_MIME_TYPES = setOf("audio/vnd.dts", "audio/vnd.dts.hd")
        private val DEFAULT_DECODER_FACTORY = RendererFactory3(1)
    }
}
