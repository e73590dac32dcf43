/*
 * Why the torrent engine could not hand the player its bytes, as the player's error kinds tell
 * them apart (PlayerKeyHandler kind 4): the swarm gave nothing in time (TIMEOUT), the file's
 * container cannot be read (BROKEN_FILE), or the read failed otherwise (FAILURE).
 */
package app.torrent

enum class TorrentFailure { FAILURE, BROKEN_FILE, TIMEOUT }
