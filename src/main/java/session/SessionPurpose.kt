/*
 * What a stream session was opened for. TorrentSession keeps it (purpose, openedAs): Download
 * turns on downloading, Playback and Preparation make its first reads urgent.
 */
package session

enum class SessionPurpose {
    Playback,
    Download,
    Preparation,
}
