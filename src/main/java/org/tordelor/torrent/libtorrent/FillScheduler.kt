/*
 * Schedules the fill work of a session. TorrentSession cancels it when the session closes.
 */
package org.tordelor.torrent.libtorrent

class FillScheduler(
    val job: kotlinx.coroutines.Job,
) {
    fun cancel() {
        job.cancel()
    }
}
