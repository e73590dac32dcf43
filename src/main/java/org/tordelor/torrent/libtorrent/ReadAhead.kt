/*
 * Read-ahead signals of a TorrentSession: whether the ahead window is exhausted and how many bytes
 * it falls short; logAheadWindow logs changes and a release clears them with reset().
 */
package org.tordelor.torrent.libtorrent

class ReadAhead {
    @Volatile var exhausted: Boolean = false
    @Volatile var shortfall: Long = 0L

    fun reset() {
        exhausted = false
        shortfall = 0L
    }
}
