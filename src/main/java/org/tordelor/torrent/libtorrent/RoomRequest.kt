/*
 * A TorrentSession's request to its planner for room on disk: the reserve, the limit (null for none)
 * and the bytes used.
 */
package org.tordelor.torrent.libtorrent

data class RoomRequest(
    val session: TorrentSession,
    val reserveBytes: Long,
    val limit: Long?,
    val usedBytes: Long,
)
