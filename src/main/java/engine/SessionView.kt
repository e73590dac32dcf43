/*
 * The engine's read-only view of one stream session (org.tordelor.torrent.libtorrent.TorrentSession).
 * No caller reads it through this type yet, so it carries no members. (The cache watch log's
 * record of a session is the different data class app.cache2.SessionView.)
 */
package engine

interface SessionView
