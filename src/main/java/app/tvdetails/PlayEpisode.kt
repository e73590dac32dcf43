/*
 * A playback command for one episode of a given content id and season. Equality and hashing cover
 * all three fields, so repeated commands for the same episode compare equal.
 */
package app.tvdetails

import app.anime.Episode

class PlayEpisode(
    val contentId: String, val seasonNumber: Int, val episode: Episode
) : PlaybackCommand {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlayEpisode) return false
        if (contentId != other.contentId) return false
        if (seasonNumber != other.seasonNumber) return false
        if (episode != other.episode) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash takes the fields in the same order that equals checks them: contentId, season,
        // then episode.
        var result = contentId.hashCode()
        result =
            31 * result + seasonNumber // Multiply by a prime number
        result = 31 * result + episode.hashCode()
        return result
    }

    override fun toString(): String {
        return "Play(contentId=$contentId, season=$seasonNumber, episode=$episode)"
    }
}
