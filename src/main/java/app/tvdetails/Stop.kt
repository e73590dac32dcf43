/*
 * A Stop command that carries an EpisodeState reason; equality and hash use only the reason, so
 * equal reasons give equal commands.
 */
package app.tvdetails

class Stop(
    val reason: EpisodeState
) : PlaybackCommand {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Stop) return false
        if (reason != other.reason) return false
        return true
    }

    override fun hashCode(): Int {
        return reason.hashCode()
    }

    override fun toString(): String {
        return "Stop(reason=$reason)"
    }
}
