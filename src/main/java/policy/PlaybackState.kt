/*
 * The state of a stream session, given at construction and kept in TorrentSession.state; the
 * session asks it whether it is closed.
 */
package policy

interface PlaybackState {
    fun isClosed(): Boolean
}
