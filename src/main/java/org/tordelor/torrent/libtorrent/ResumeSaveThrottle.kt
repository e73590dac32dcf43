/*
 * Throttles a TorrentSession's resume data saves: tryAcquire grants at most one save per
 * intervalMs.
 */
package org.tordelor.torrent.libtorrent

class ResumeSaveThrottle(private val intervalMs: Long) {
    private var lastMs = Long.MIN_VALUE

    @Synchronized
    fun tryAcquire(nowMs: Long): Boolean {
        if (lastMs != Long.MIN_VALUE && nowMs - lastMs < intervalMs) return false
        lastMs = nowMs
        return true
    }
}
