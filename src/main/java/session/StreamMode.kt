/*
 * How a managed stream runs; TorrentSession resumes a paused torrent unless it is a managed
 * Download.
 */
package session

enum class StreamMode {
    Playback,
    Download,
}
