/*
 * How the swarm of a torrent stream looks at one poll, carried as TorrentStatus.stage (null while
 * the swarm delivers): silent when no piece came from it in time, dead once the session gives it
 * up. DownloadStatusEmitter stops a background download on Dead, and the preparation state shows
 * it as the session's stage.
 */
package app.torrent2

enum class SwarmState {
    SwarmSilent,
    Dead,
}
