/*
 * Makes the extra audio renderer TolerantAudioRenderersFactory inserts after the platform one:
 * media3's FFmpeg audio renderer (DTS) on the shared sink, with the audio event handler and
 * listener. Kind 1 is the only kind the factory asks for.
 */
package app.player

import android.os.Handler
import androidx.media3.decoder.ffmpeg.FfmpegAudioRenderer
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import app.audio.ForwardingAudioSink

class RendererFactory3(private val kind: Int) : (Handler, AudioRendererEventListener?, ForwardingAudioSink) -> Renderer {
    override fun invoke(handler: Handler, listener: AudioRendererEventListener?, sink: ForwardingAudioSink): Renderer =
        FfmpegAudioRenderer(handler, listener, sink)
}
