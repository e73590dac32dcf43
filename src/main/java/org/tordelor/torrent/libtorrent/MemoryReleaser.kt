/*
 * Releases memory on each status tick from the peer count and the checking state.
 */
package org.tordelor.torrent.libtorrent

interface MemoryReleaser {
    fun onTick(peers: Int, checking: Boolean)
}
