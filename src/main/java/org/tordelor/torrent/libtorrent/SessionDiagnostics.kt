/*
 * Per-session diagnostics of a TorrentSession, present only when Diagnostics are enabled; the
 * memory pool receives it too.
 */
package org.tordelor.torrent.libtorrent

class SessionDiagnostics(val pieceLength: Int, val infoHash: String)
