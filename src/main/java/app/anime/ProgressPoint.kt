/*
 * Records one episode's playback position, its completed flag and its last update time in
 * milliseconds.
 */
package app.anime

data class ProgressPoint(
    val episodeId: String?,
    val seasonNumber: Int?,
    val episodeNumber: Int?,
    val episodeTitle: String?,
    val watchedSeconds: Int,
    val totalSeconds: Int,
    val completed: Boolean,
    val updatedAtMillis: Long,
)
