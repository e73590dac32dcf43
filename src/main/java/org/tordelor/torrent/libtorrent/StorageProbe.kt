/*
 * Detects the volume a TorrentSession stores on. The session detects once and keeps the result
 * in cached, under this object's monitor.
 */
package org.tordelor.torrent.libtorrent

interface StorageProbe {
    var cached: Any?

    fun detect(): Any?
}
