/*
 * Flushes written pieces to storage.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package org.tordelor.torrent.libtorrent

interface PieceFlusher {
    fun flush()
}
