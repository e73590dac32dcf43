/*
 * Whether a stream session serves the player or downloads for offline use. TorrentSession starts
 * in one (initialMode) and checks it to choose its read-ahead, peer tracking and seed behaviour.
 * The session compares its mode with OwnerPurpose, so this is that enum under the imported name.
 */
package session

typealias SessionMode = app.torrent2.OwnerPurpose
