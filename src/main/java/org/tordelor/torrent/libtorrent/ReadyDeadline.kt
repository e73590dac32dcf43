/*
 * Deadline for a TorrentSession to become ready to read, in nanoseconds, with a grace period and
 * the session callbacks for its outcomes. The read gate holds it and the ready gate fulfils it.
 */
package org.tordelor.torrent.libtorrent

class ReadyDeadline(
    val timeoutNanos: Long,
    val graceNanos: Long,
    val onExpired: Any?,
    val onGrace: Any?,
    val onFulfilled: Any?,
)
