/*
 * How a managed stream runs; TorrentSession resumes a paused torrent unless it is a managed
 * Download. The same Playback/Download purpose as app.torrent2.OwnerPurpose, which the session's
 * mode is compared with.
 */
package session

typealias StreamMode = app.torrent2.OwnerPurpose
