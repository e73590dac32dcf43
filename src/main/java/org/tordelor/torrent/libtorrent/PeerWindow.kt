/*
 * The piece window one peer was asked for; the start grant names the first peer with targets.
 * TorrentSession, the per-torrent stream session, uses it: its start plan splits each window's
 * pieces, under the window's lock, into targets, held and queued pieces, and takes no targets from
 * a window that was withdrawn.
 */
package org.tordelor.torrent.libtorrent

import budget.WindowState

class PeerWindow(val peerId: String) {
    /** The pieces the peer was asked for. */
    @Volatile var pieces: Set<Int> = emptySet()

    @Volatile var windowState: WindowState = WindowState.Open

    fun state(): WindowState = windowState
}
