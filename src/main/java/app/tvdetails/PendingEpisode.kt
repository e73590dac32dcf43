/*
 * A pending ClientSession state for an episode in a given season. Two instances are equal only
 * when both the episode and the season number match.
 */
package app.tvdetails

import app.anime.Episode

class PendingEpisode(
    val episode: Episode, val seasonNumber: Int
) : ClientSession {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PendingEpisode) return false
        if (episode != other.episode) return false
        return seasonNumber == other.seasonNumber
    }

    override fun hashCode(): Int {
        var result = episode.hashCode()
        // Mixing in the season lets the same episode in different seasons usually hash
        // differently.
        result = 31 * result + seasonNumber
        return result
    }

    override fun toString(): String {
        return "PendingEpisode(episode=$episode, seasonNumber=$seasonNumber)"
    }
}
