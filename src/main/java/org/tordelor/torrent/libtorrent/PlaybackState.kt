/*
 * The stream session a TorrentFileReader reads through: its engine (memory pool, piece read
 * registry), its native handle and its cache leases. The reader keeps the one it was built with,
 * and asks for the live one before a read_piece request; none means the session is gone and the
 * reader falls back to segments or the file.
 */
package org.tordelor.torrent.libtorrent

class PlaybackState(
    val session: TorrentSession,
)
