/*
 * Where a session's metadata comes from, when known: the key it is cached under in the sidecar
 * cache and the load that fetches the bytes on a miss.
 * TorrentSession, the per-torrent stream session, uses it (loadMetadataBytes).
 */
package org.tordelor.torrent.libtorrent

class MetadataSource(
    val key: String,
    private val loader: () -> ByteArray,
) {
    fun load(): ByteArray = loader()
}
