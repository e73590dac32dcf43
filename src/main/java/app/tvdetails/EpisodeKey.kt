/*
 * Identifies an episode by season, content id and episode id, and compares and hashes all three so
 * it can key maps and sets.
 */
package app.tvdetails

class EpisodeKey(
    val season: Int, val contentId: String, val episodeId: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EpisodeKey) return false
        if (contentId != other.contentId) return false
        if (season != other.season) return false
        if (episodeId != other.episodeId) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash folds contentId, then season, then episodeId, the same fields equals checks, so
        // equal keys always hash alike.
        var result = contentId.hashCode()
        result = 31 * result + season // Multiply by odd number
        result = 31 * result + episodeId.hashCode()
        return result
    }

    override fun toString(): String {
        return "Key(contentId=$contentId, season=$season, episodeId=$episodeId)"
    }
}
