/*
 * A ClientSession state for a stopped episode that carries an EpisodeState reason; equality and
 * hash use only that reason.
 */
package app.tvdetails

class StoppedEpisode(
    val reason: EpisodeState
) : ClientSession {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StoppedEpisode) return false

        if (reason != other.reason) return false

        return true
    }

    override fun hashCode(): Int {
        return reason.hashCode()
    }

    override fun toString(): String {
        return "StoppedEpisode(reason=$reason)"
    }
}
