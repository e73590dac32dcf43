/*
 * Releases memory on each status tick from the peer count and the checking state.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package org.tordelor.torrent.libtorrent

interface MemoryReleaser {
    fun onTick(peers: Int, checking: Boolean)
}
