/*
 * Adapts media3's DefaultAudioSink to the AudioSink interface by forwarding nearly every call
 * unchanged, so it can stand in wherever an AudioSink is expected. A few members differ:
 * setOutputStreamOffsetUs ignores its value, and getFormatSupport screens formats against
 * TolerantAudioRenderersFactory.DTS_MIME_TYPES before the delegate sees them.
 */
package app.audio

import java.nio.ByteBuffer
import android.media.AudioDeviceInfo
import androidx.media3.common.AudioAttributes
import androidx.media3.common.AuxEffectInfo
import androidx.media3.common.Format
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.util.Clock
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.audio.AudioOffloadSupport
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink

class ForwardingAudioSink(val delegate: DefaultAudioSink) : AudioSink {
    override fun isEnded(): Boolean = delegate.isEnded()
    override fun setPlaybackParameters(playbackParameters: PlaybackParameters) { delegate.setPlaybackParameters(playbackParameters) }
    override fun getPlaybackParameters(): PlaybackParameters = delegate.playbackParameters
    /**
     * Goes through this class's own getFormatSupport rather than the delegate's, so a format whose
     * MIME type is "audio/vnd.dts" gives 0 and therefore false here too.
     */
    override fun supportsFormat(format: Format): Boolean = getFormatSupport(format) != 0
    override fun play() { delegate.play() }
    override fun setPlayerId(playerId: PlayerId?) { delegate.setPlayerId(playerId) }
    override fun flush() { delegate.flush() }
    override fun pause() { delegate.pause() }
    override fun configure(inputFormat: Format, specifiedBufferSize: Int, outputChannels: IntArray?) { delegate.configure(inputFormat, specifiedBufferSize, outputChannels) }
    override fun playToEndOfStream() { delegate.playToEndOfStream() }
    override fun enableTunnelingV21() { delegate.enableTunnelingV21() }
    override fun hasPendingData(): Boolean = delegate.hasPendingData()
    override fun setAudioAttributes(audioAttributes: AudioAttributes) { delegate.setAudioAttributes(audioAttributes) }
    override fun getAudioAttributes(): AudioAttributes? = delegate.audioAttributes
    override fun handleBuffer(buffer: ByteBuffer, presentationTimeUs: Long, encodedAccessUnitCount: Int): Boolean = delegate.handleBuffer(buffer, presentationTimeUs, encodedAccessUnitCount)
    override fun setAuxEffectInfo(auxEffectInfo: AuxEffectInfo) { delegate.setAuxEffectInfo(auxEffectInfo) }
    override fun setAudioSessionId(sessionId: Int) { delegate.setAudioSessionId(sessionId) }
    override fun setListener(listener: AudioSink.Listener) { delegate.setListener(listener) }
    override fun setOffloadMode(offloadMode: Int) { delegate.setOffloadMode(offloadMode) }
    override fun release() { delegate.release() }
    override fun reset() { delegate.reset() }
    override fun getAudioTrackBufferSizeUs(): Long = delegate.audioTrackBufferSizeUs
    override fun setPreferredDevice(audioDeviceInfo: AudioDeviceInfo?) { delegate.setPreferredDevice(audioDeviceInfo) }
    override fun setOffloadDelayPadding(delayInFrames: Int, paddingInFrames: Int) { delegate.setOffloadDelayPadding(delayInFrames, paddingInFrames) }
    override fun getFormatOffloadSupport(format: Format): AudioOffloadSupport = delegate.getFormatOffloadSupport(format)
    override fun getCurrentPositionUs(sourceEnded: Boolean): Long = delegate.getCurrentPositionUs(sourceEnded)
    override fun disableTunneling() { delegate.disableTunneling() }
    override fun getFormatSupport(format: Format): Int {
        // DTS streams are reported as unsupported so that another renderer handles them
        return if (format.sampleMimeType in TolerantAudioRenderersFactory.DTS_MIME_TYPES)
            0
        else
            delegate.getFormatSupport(format)
    }
    /**
     * The value is dropped; the delegate is never told.
     */
    override fun setOutputStreamOffsetUs(outputStreamOffsetUs: Long) {}
    override fun setSkipSilenceEnabled(skipSilenceEnabled: Boolean) { delegate.setSkipSilenceEnabled(skipSilenceEnabled) }
    override fun getSkipSilenceEnabled(): Boolean = delegate.skipSilenceEnabled
    override fun handleDiscontinuity() { delegate.handleDiscontinuity() }
    override fun setVolume(volume: Float) { delegate.setVolume(volume) }
    override fun setClock(clock: Clock) { delegate.setClock(clock) }
}
