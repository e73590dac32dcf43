/*
 * Whether a stream session serves the player or downloads for offline use. TorrentSession starts
 * in one (initialMode) and checks it to choose its read-ahead, peer tracking and seed behaviour.
 */
package session

enum class SessionMode {
    Playback,
    Download,
}
