/*
 * LibTorrentSession's helper thread: work that must not run on libtorrent's alert thread (turning
 * a session_stats alert into counters) is handed to execute, and awaitCondition polls a condition
 * of the session (the DHT being ready) until it holds or the time is up. One daemon thread, made
 * on first use, runs the handed-over work in order.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SessionWorker(val session: LibTorrentSession) {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "LibTorrentSessionWorker").apply { isDaemon = true } }

    fun execute(block: () -> Unit) {
        executor.execute(block)
    }

    /** True once [condition] holds, checked every [stepMs]; false when [timeoutMs] runs out first. */
    suspend fun awaitCondition(condition: () -> Boolean, timeoutMs: Long, stepMs: Long): Boolean =
        withTimeoutOrNull(timeoutMs) {
            while (!condition()) delay(stepMs)
            true
        } ?: false
}
