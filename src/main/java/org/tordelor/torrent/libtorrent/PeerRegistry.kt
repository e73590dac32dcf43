/*
 * The registry of connected peers; TorrentSession logs its size.
 */
package org.tordelor.torrent.libtorrent

interface PeerRegistry {
    fun size(): Int
}
