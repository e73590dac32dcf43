/*
 * One sample of a torrent playback's figures, streamed four times a second by PlaybackPollingJob
 * (kind 1) while a torrent is attached: the item, the position, duration and buffered time in ms,
 * and whether the position stands on one of the title's markers.
 */
package app.playback

data class FileMetadata(
    val mediaId: Long,
    val positionMs: Long,
    val durationMs: Long,
    val bufferedMs: Long,
    val atMarker: Boolean,
)
