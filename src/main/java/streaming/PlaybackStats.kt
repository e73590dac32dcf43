/*
 * The player's playback statistics; the stream session reads where the buffered range ends.
 */
package streaming

interface PlaybackStats {
    fun current(): Snapshot

    // How often playback rebuffered and whether it has; noteRebuffer changes both under this
    // object's monitor.
    var rebufferCount: Long
    var rebuffered: Boolean

    data class Snapshot(val bufferedEnd: Long)
}
