/*
 * One recorded piece deadline in a DeadlineBook: its sequence number and the request that set it
 * (null when none).
 */
package org.tordelor.torrent.libtorrent

data class DeadlineEntry(
    val sequence: Long,
    val requestId: Long?,
)
