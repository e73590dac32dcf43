/*
 * Resume point; with startsNewSeason, a missing episode falls back to the first playable one.
 */
package app.tvdetails

data class ResumeTarget(
    val seasonNumber: Int?,
    val episodeNumber: Int?,
    val positionMs: Long,
    val durationMs: Long = 0,
    val isNextEpisode: Boolean = false,
    val startsNewSeason: Boolean = false
)
