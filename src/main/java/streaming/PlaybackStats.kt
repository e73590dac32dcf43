/*
 * The player's playback statistics; the stream session reads where the buffered range ends.
 */
package streaming

interface PlaybackStats {
    fun current(): Snapshot

    data class Snapshot(val bufferedEnd: Long)
}
