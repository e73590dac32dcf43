/*
 * Why a torrent read or playback failed, carried by DownloadException so the player's error
 * policy can tell a silent swarm or a lost disk from a network or container failure.
 */
package app.torrent2

enum class FailureKind {
    /** No piece arrived from the swarm before the read deadline. */
    SwarmSilent,
    /** The storage holding the torrent's cache went away. */
    DiskDisconnected,
    /** The file's container header cannot be read. */
    UnreadableContainer,
    /** The source answered 404. */
    NotFound,
    /** A network error before any answer. */
    Network,
}
