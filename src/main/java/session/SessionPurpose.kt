/*
 * What a stream session was opened for. TorrentSession keeps it (purpose, openedAs): Download
 * turns on downloading, Playback and Preparation make its first reads urgent. It is the owner
 * purpose of app.torrent2 (the session compares it with OwnerPurpose), under the name the
 * session's files import.
 */
package session

typealias SessionPurpose = app.torrent2.OwnerPurpose
