package org.tordelor.torrent.libtorrent

/** One file of the torrent's declared manifest. */
internal data class DeclaredFile(
    val index: Int,
    val path: String,
    val sizeBytes: Long,
    val isPad: Boolean,
)
