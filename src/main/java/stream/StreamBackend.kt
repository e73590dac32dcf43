/*
 * Marks the backend that serves a stream's bytes, the torrent stream session
 * (org.tordelor.torrent.libtorrent.TorrentSession). No caller uses it through this type yet, so it
 * carries no members.
 */
package stream

interface StreamBackend
