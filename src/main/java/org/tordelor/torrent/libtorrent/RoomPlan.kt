/*
 * The plan TorrentSession gets for making room on disk: the bytes to free, the limit, and whether
 * to wait for pending evictions first.
 */
package org.tordelor.torrent.libtorrent

data class RoomPlan(
    val bytes: Long,
    val limit: Long?,
    val awaitEviction: Boolean,
)
