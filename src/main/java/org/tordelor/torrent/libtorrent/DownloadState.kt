/*
 * The shared state of one PieceDownloader run. Whoever stops the run sets reason under lock; the
 * downloader checks it under the same lock before it writes batch priorities. priorities is the
 * baseline copy of the handle's piece priorities and writer the function that writes priorities
 * to the handle. finish ends the run: it records "finished" unless a reason is already set, drops
 * the writer and hands the baseline to the finish action, which puts it back on the handle.
 */
package org.tordelor.torrent.libtorrent

class DownloadState {
    val lock = Any()

    @Volatile
    var reason: String? = null

    var priorities: IntArray? = null

    var writer: ((IntArray) -> Unit)? = null

    fun finish(action: (IntArray) -> Unit) {
        val baseline = synchronized(lock) {
            if (reason == null) reason = "finished"
            writer = null
            priorities.also { priorities = null }
        }
        // Without a registered baseline nothing was changed on the handle, so nothing is restored.
        if (baseline != null) action(baseline)
    }
}
