/*
 * Adapts a j4.u0_2 to the j4.d0 interface by forwarding nearly every call unchanged, so it can
 * stand in wherever a j4.d0 is expected. A few members differ: some write delegate fields directly
 * instead of calling a method, A ignores its value, and y screens formats against
 * TolerantAudioRenderersFactory.DTS_MIME_TYPES before the delegate sees them.
 */
package app.audio

import java.nio.ByteBuffer
import android.media.AudioDeviceInfo
import app.format.x_2

class ForwardingAudioSink(val delegate: j4.u0_2) : j4.d0 {
    override fun a(): Boolean = delegate.a()
    override fun b(playbackParameters: a4.t0_2?) { delegate.b(playbackParameters) }
    override fun c(): a4.t0_2? = delegate.x
    /**
     * Goes through this class's own y rather than the delegate's, so a format whose o is
     * "audio/vnd.dts" gives y = 0 and therefore false here too.
     */
    override fun d(format: x_2): Boolean = y(format) != 0
    override fun e() { delegate.e() }
    /**
     * Sets the delegate's m field directly; no delegate method runs.
     */
    override fun f(playerId: i4.n_2?) { delegate.m = playerId }
    override fun flush() { delegate.flush() }
    override fun g() { delegate.g() }
    override fun h(inputFormat: x_2?, channelMap: IntArray?) { delegate.h(inputFormat, channelMap) }
    override fun i() { delegate.i() }
    override fun j() { delegate.j() }
    override fun k(): Boolean = delegate.k()
    override fun l(audioAttributes: a4.h_2?) { delegate.l(audioAttributes) }
    override fun m(b: Int, presentationTimeUs: Long, buffer: ByteBuffer?): Boolean = delegate.m(b, presentationTimeUs, buffer)
    override fun n(audioAttributes: a4.g_2?) { delegate.n(audioAttributes) }
    override fun o(): j4.b_2? = delegate.o()
    override fun p(sessionId: Int) { delegate.p(sessionId) }
    override fun q(listener: j4.a0_2?) { delegate.n = listener }
    override fun r(soundPower: Int) { delegate.r(soundPower) }
    override fun release() { delegate.release() }
    override fun reset() { delegate.reset() }
    override fun s(): Long = delegate.s()
    override fun setPreferredDevice(audioDeviceInfo: AudioDeviceInfo?) { delegate.setPreferredDevice(audioDeviceInfo) }
    override fun t(offsetUs: Int, pauseDurationMs: Int) { delegate.t(offsetUs, pauseDurationMs) }
    override fun u(format: x_2?): j4.h_2? = delegate.u(format)
    override fun v(streamType: Int) { delegate.v(streamType) }
    override fun w(sourceEnded: Boolean): Long = delegate.w(sourceEnded)
    override fun x() { delegate.x() }
    override fun y(format: x_2): Int {
        // DTS streams are reported as unsupported so that another renderer handles them
        return if (format.o in TolerantAudioRenderersFactory.DTS_MIME_TYPES)
            0
        else
            delegate.y(format)
    }
    override fun z(value: j4.l0_2?) { delegate.z(value) }
    /**
     * The value is dropped; the delegate is never told.
     */
    override fun A(value: Long) {}
    override fun B(enabled: Boolean) { delegate.B(enabled) }
    /**
     * Only sets the delegate's E flag to true; nothing in this class sets it back.
     */
    override fun C() { delegate.E = true }
    override fun D(volume: Float) { delegate.D(volume) }
    override fun E(value: d4.g0_2?) { delegate.E(value) }
}
