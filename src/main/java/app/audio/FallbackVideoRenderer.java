/*
 * Audio renderer (media3's MediaCodecAudioRenderer) that hands every constructor argument to its
 * base unchanged and overrides only isReady(), which reports true while the sink still holds data
 * (hasPendingData) or when the base is ready.
 */
package app.audio;

import android.content.Context;
import android.os.Handler;

public final class FallbackVideoRenderer extends androidx.media3.exoplayer.audio.MediaCodecAudioRenderer {
    private final androidx.media3.exoplayer.audio.AudioSink sink;

    public FallbackVideoRenderer(Context context, androidx.media3.exoplayer.mediacodec.MediaCodecAdapter.Factory adapterFactory, androidx.media3.exoplayer.mediacodec.MediaCodecSelector codecSelector, Handler handler, androidx.media3.exoplayer.audio.AudioRendererEventListener listener, androidx.media3.exoplayer.audio.AudioSink renderConfig) {
        super(context, adapterFactory, codecSelector, false, handler, listener, renderConfig);
        this.sink = renderConfig;
    }

    @Override
    public final boolean isReady() {
        return sink.hasPendingData() || super.isReady();
    }
}
