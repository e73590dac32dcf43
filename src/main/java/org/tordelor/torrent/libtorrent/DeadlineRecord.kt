/*
 * A pending piece deadline watched by a DeadlineMonitor: the deadline in ms and the wall-clock
 * time it falls due.
 */
package org.tordelor.torrent.libtorrent

data class DeadlineRecord(
    val deadlineMs: Int,
    val dueAt: Long,
)
