/*
 * Stand-in for media3's FFmpeg audio renderer (androidx.media3:media3-decoder-ffmpeg, not served):
 * with no FFmpeg library it supports no format, so the player never picks it and DTS tracks stay
 * unplayed, as on a device whose build lacks the extension.
 */
package androidx.media3.decoder.ffmpeg;

import android.os.Handler;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.decoder.CryptoConfig;
import androidx.media3.decoder.Decoder;
import androidx.media3.decoder.DecoderException;
import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.decoder.SimpleDecoderOutputBuffer;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DecoderAudioRenderer;

public final class FfmpegAudioRenderer extends DecoderAudioRenderer<FfmpegAudioRenderer.FfmpegDecoder> {
    /** The FFmpeg decoder's type; none is ever made. */
    public interface FfmpegDecoder extends Decoder<DecoderInputBuffer, SimpleDecoderOutputBuffer, DecoderException> {}

    public FfmpegAudioRenderer(Handler eventHandler, AudioRendererEventListener eventListener, AudioSink audioSink) {
        super(eventHandler, eventListener, audioSink);
    }

    @Override
    public String getName() {
        return "FfmpegAudioRenderer";
    }

    @Override
    protected int supportsFormatInternal(Format format) {
        return C.FORMAT_UNSUPPORTED_TYPE;
    }

    @Override
    protected FfmpegDecoder createDecoder(Format format, CryptoConfig cryptoConfig) throws DecoderException {
        throw new DecoderException("FFmpeg is not available");
    }

    @Override
    protected Format getOutputFormat(FfmpegDecoder decoder) {
        throw new IllegalStateException("FFmpeg is not available");
    }
}
