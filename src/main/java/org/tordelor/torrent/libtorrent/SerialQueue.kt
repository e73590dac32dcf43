/*
 * Runs posted blocks one after another on its own thread. TorrentSession posts stop planning to
 * it, so plans for later stop points never overtake earlier ones.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SerialQueue(private val executor: ExecutorService = Executors.newSingleThreadExecutor()) {
    fun post(block: () -> Unit) {
        executor.execute(block)
    }
}
