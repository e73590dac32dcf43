/*
 * How much disk a TorrentSession keeps in reserve: none when a manual limit is set, else target()
 * bytes, turned into a size by the session's estimator.
 */
package org.tordelor.torrent.libtorrent

class ReservePolicy(
    val manualLimit: Long?,
    private val targetBytes: Long,
) {
    fun target(): Long = targetBytes
}
