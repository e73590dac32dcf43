/*
 * Told when a TorrentSession's protected pieces change; the session calls it on its scope so the
 * callback never runs inside the change.
 */
package org.tordelor.torrent.libtorrent

interface ProtectedPiecesObserver {
    fun onProtectedPiecesChanged(session: TorrentSession)
}
