/*
 * Optional cache of pieces a TorrentSession spills out of memory, keyed by piece number.
 */
package org.tordelor.torrent.libtorrent

class SpillCache {
    val blocks: MutableMap<Int, Any> = java.util.concurrent.ConcurrentHashMap()
}
