/*
 * Reloads an episode's stream. When enabled, it looks up the episode's last player event and
 * passes that event's position and duration together with force and quality to loadEpisodeStream;
 * otherwise both values are null.
 */
package app.tvdetails

import app.anime.Episode
import app.anime.Series
import app.content.ResumeState

/**
 * Loads the episode's stream, resuming from its saved position when [isEnabled]
 * and the episode was not watched to 95% or more.
 */
class BandwidthRefresher(
    private val isEnabled: Boolean,
    private val player: TvDetailsViewModel,
    private val track: Episode,
    private val series: Series,
    private val force: Boolean,
    private val quality: ResumeState,
) {
    suspend operator fun invoke() {
        val event = if (!isEnabled) {
            null
        } else {
            // The event is dropped at 95% watched or more: a percent of 0.97 passes null position
            // and duration, while 0.5 passes the saved position.
            player.playerEvents.value[track.id]?.takeUnless { it.percent >= 0.95f }
        }
        player.loadEpisodeStream(
            series,
            track,
            event?.positionMs,
            event?.durationMs,
            force,
            quality,
        )
    }
}
