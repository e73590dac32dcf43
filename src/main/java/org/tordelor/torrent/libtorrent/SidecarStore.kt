/*
 * Sidecar files of a TorrentSession: metadata bytes read by key, and a cache that loads a
 * metadata source's bytes only on a miss.
 */
package org.tordelor.torrent.libtorrent

interface SidecarStore {
    val sidecars: Sidecars

    fun read(key: String): ByteArray

    interface Sidecars {
        fun getOrLoad(key: Any?, load: () -> Any?): Any?
    }
}
