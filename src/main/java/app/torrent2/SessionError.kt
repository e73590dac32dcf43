/*
 * Error a TorrentSession (org.tordelor.torrent.libtorrent) records.
 */
package app.torrent2

interface SessionError
