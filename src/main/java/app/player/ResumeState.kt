/*
 * Wraps another renderer and forwards every Renderer call to it unchanged, except for three
 * methods whose behaviour depends on mode. The secondary constructors set mode and payload as a
 * pair: a ResumePosition for recording, or a MimeTypeFilteredRenderer built from the wrapped
 * renderer's capabilities. In recording mode each render call stores the playback and reading
 * positions after the wrapped renderer has rendered. In filtering mode the player sees the
 * filtered capabilities and a readiness check that also consults the enabled sample stream.
 */
package app.player

import androidx.media3.common.Format
import androidx.media3.common.Timeline
import androidx.media3.common.util.Clock
import androidx.media3.exoplayer.MediaClock
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.RendererCapabilities
import androidx.media3.exoplayer.RendererConfiguration
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.SampleStream
import app.background.HeldBytes
import app.audio.MimeTypeFilteredRenderer

/**
 * Renderer that forwards every call to [renderer]. In mode 0 it records each rendered position into a
 * [ResumePosition]; in mode 1 it reports capabilities filtered by the unsupported sources.
 */
class ResumeState(val renderer: Renderer) : Renderer {
    /**
     * Mode 0 records positions during render; mode 1 changes getCapabilities and isReady. Only 1
     * is tested explicitly, and any other value behaves like 0.
     */
    var mode = 0
    /**
     * Its type must match mode, because render and getCapabilities cast it without checking: a
     * ResumePosition for mode 0, a MimeTypeFilteredRenderer for mode 1.
     */
    var payload: Any? = null

    constructor(renderer: Renderer, position: ResumePosition) : this(renderer) {
        mode = 0
        payload = position
    }

    constructor(renderer: Renderer, unsupportedSources: LinkedHashSet<String>) : this(renderer) {
        mode = 1
        // The filtered capabilities are created once, from the wrapped renderer's capabilities at
        // construction time, and the same object is returned on every getCapabilities call.
        payload = MimeTypeFilteredRenderer(renderer.capabilities, unsupportedSources)
    }

    override fun isCurrentStreamFinal(): Boolean = renderer.isCurrentStreamFinal

    override fun resetPosition(positionUs: Long, sampleStreamIsResetToKeyFrame: Boolean) {
        renderer.resetPosition(positionUs, sampleStreamIsResetToKeyFrame)
    }

    override fun supportsResetPositionWithoutKeyFrameReset(positionUs: Long): Boolean =
        renderer.supportsResetPositionWithoutKeyFrameReset(positionUs)

    override fun getMediaClock(): MediaClock? = renderer.mediaClock

    /**
     * The player reads format support through this object, so in mode 1 its answers come from the
     * filter rather than directly from the wrapped renderer.
     */
    override fun getCapabilities(): RendererCapabilities = when (mode) {
        1 -> payload as MimeTypeFilteredRenderer
        else -> renderer.capabilities
    }

    override fun setPlaybackSpeed(currentPlaybackSpeed: Float, targetPlaybackSpeed: Float) {
        renderer.setPlaybackSpeed(currentPlaybackSpeed, targetPlaybackSpeed)
    }

    override fun isEnded(): Boolean = renderer.isEnded

    /**
     * Plain forwarding of render, shared by both branches of render.
     */
    fun renderDelegated(positionUs: Long, elapsedRealtimeUs: Long) {
        renderer.render(positionUs, elapsedRealtimeUs)
    }

    override fun render(positionUs: Long, elapsedRealtimeUs: Long) {
        when (mode) {
            0 -> {
                // The wrapped renderer renders first, so the reading position captured next
                // already includes samples read during this call. Each call overwrites the stored
                // value, so only the latest pair survives; for example, render at 5,000,000 µs
                // stores HeldBytes(5000000, reading position after that render).
                renderDelegated(positionUs, elapsedRealtimeUs)
                (payload as ResumePosition).value = HeldBytes(positionUs, renderer.readingPositionUs)
            }
            else -> renderDelegated(positionUs, elapsedRealtimeUs)
        }
    }

    /**
     * In mode 1 the renderer counts as ready either when the wrapped renderer says so, or when it
     * is enabled and its input can still progress. For example, a renderer that is not ready, has
     * not read its stream to the end and has a stream reporting isReady is treated as ready. A
     * disabled renderer is ready only if the wrapped renderer itself reports ready.
     */
    override fun isReady(): Boolean = when (mode) {
        1 -> {
            val renderer = this.renderer
            // Also ready when the enabled stream itself can still supply samples.
            renderer.isReady ||
                (renderer.state != Renderer.STATE_DISABLED &&
                    if (renderer.hasReadStreamToEnd()) {
                        // Once the stream has been read to its end, readiness depends only on
                        // whether that stream was marked final.
                        renderer.isCurrentStreamFinal
                    } else {
                        // A null stream compares unequal to true, so it counts as not ready.
                        renderer.stream?.isReady == true
                    })
        }
        else -> renderer.isReady
    }

    override fun getTrackType(): Int = renderer.trackType

    override fun init(index: Int, playerId: PlayerId, clock: Clock) {
        renderer.init(index, playerId, clock)
    }

    override fun hasReadStreamToEnd(): Boolean = renderer.hasReadStreamToEnd()

    override fun getDurationToProgressUs(positionUs: Long, elapsedRealtimeUs: Long): Long =
        renderer.getDurationToProgressUs(positionUs, elapsedRealtimeUs)

    override fun setTimeline(timeline: Timeline) {
        renderer.setTimeline(timeline)
    }

    override fun handleMessage(messageType: Int, message: Any?) {
        renderer.handleMessage(messageType, message)
    }

    override fun maybeThrowStreamError() {
        renderer.maybeThrowStreamError()
    }

    override fun release() {
        renderer.release()
    }

    override fun reset() {
        renderer.reset()
    }

    /**
     * All enable arguments are passed through in the same order, with no mode-specific handling.
     */
    override fun enable(
        configuration: RendererConfiguration,
        formats: Array<Format>,
        stream: SampleStream,
        positionUs: Long,
        joining: Boolean,
        mayRenderStartOfStream: Boolean,
        startPositionUs: Long,
        offsetUs: Long,
        mediaPeriodId: MediaSource.MediaPeriodId,
    ) {
        renderer.enable(
            configuration,
            formats,
            stream,
            positionUs,
            joining,
            mayRenderStartOfStream,
            startPositionUs,
            offsetUs,
            mediaPeriodId,
        )
    }

    override fun start() {
        renderer.start()
    }

    override fun stop() {
        renderer.stop()
    }

    override fun getStream(): SampleStream? = renderer.stream

    override fun getState(): Int = renderer.state

    override fun disable() {
        renderer.disable()
    }

    override fun setCurrentStreamFinal() {
        renderer.setCurrentStreamFinal()
    }

    override fun replaceStream(
        formats: Array<Format>,
        stream: SampleStream,
        startPositionUs: Long,
        offsetUs: Long,
        mediaPeriodId: MediaSource.MediaPeriodId,
    ) {
        renderer.replaceStream(formats, stream, startPositionUs, offsetUs, mediaPeriodId)
    }

    override fun enableMayRenderStartOfStream() {
        renderer.enableMayRenderStartOfStream()
    }

    /**
     * This is the same reading position that render stores in mode 0.
     */
    override fun getReadingPositionUs(): Long = renderer.readingPositionUs
}
