/*
 * The buffer durations of the load control PlayerCeilingLoadControl sits over, as media3's
 * DefaultLoadControl takes them: the buffer kept at least and at most, and the buffer needed to
 * start playback and to start again after a rebuffer. The defaults are DefaultLoadControl's.
 */
package app.preload

import androidx.media3.exoplayer.DefaultLoadControl

class BaseLoadControlConfig(
    val minBufferMs: Int = DefaultLoadControl.DEFAULT_MIN_BUFFER_MS,
    val maxBufferMs: Int = DefaultLoadControl.DEFAULT_MAX_BUFFER_MS,
    val bufferForPlaybackMs: Int = DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS,
    val bufferForPlaybackAfterRebufferMs: Int = DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS,
)
