/*
 * Records playback state for one title or episode: millisecond position and duration, percent,
 * completion, nullable episode fields, and a last-watched timestamp.
 */
package app.anime

data class WatchProgress(
    val contentId: String,
    val contentType: ContentType,
    val title: String,
    val poster: String?,
    val slug: String,
    val positionMs: Long,
    val durationMs: Long,
    val progressPercent: Float,
    val completed: Boolean,
    val seasonNumber: Int?,
    val episodeNumber: Int?,
    val episodeTitle: String?,
    val episodeId: String?,
    val isNextUp: Boolean,
    val lastWatchedAt: Long,
    val sourceId: String?
)
