/*
 * The read-ahead part of a TorrentSession PiecePlan: the flight's selection, the pieces to skip and
 * the credit read from the accounting scope.
 */
package org.tordelor.torrent.libtorrent

data class ReadAheadPlan(
    val selection: Any?,
    val skip: Set<Int>,
    val credit: Long,
)
