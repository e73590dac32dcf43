/*
 * Flushes written pieces to storage.
 */
package org.tordelor.torrent.libtorrent

interface PieceFlusher {
    fun flush()
}
