/*
 * The life state a stream session reports in its status; TorrentSession sets Dead when its
 * storage is lost. The session also keeps its own status value and swaps in a copy marked
 * finished once the torrent has finished downloading, so readers see the whole change at once.
 */
package session

data class SessionStatus(val dead: Boolean = false, val finished: Boolean = false) {
    companion object {
        /** A live session. */
        @JvmField val Active = SessionStatus()

        /** A session whose storage is lost. */
        @JvmField val Dead = SessionStatus(dead = true)
    }
}
