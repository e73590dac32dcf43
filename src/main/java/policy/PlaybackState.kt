/*
 * The state of a stream session, given at construction and kept in TorrentSession.state; the
 * session asks it whether it is closed, and signals it when new pieces are flushed so that
 * waiters look again.
 */
package policy

interface PlaybackState {
    fun isClosed(): Boolean
    fun signal()
}
