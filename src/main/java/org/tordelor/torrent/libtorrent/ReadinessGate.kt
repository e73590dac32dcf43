/*
 * Gate a TorrentSession's activation waits on; await() gives whether the session became ready.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.CompletableDeferred

class ReadinessGate {
    private val ready = CompletableDeferred<Boolean>()

    fun open(isReady: Boolean) {
        ready.complete(isReady)
    }

    suspend fun await(): Boolean = ready.await()
}
