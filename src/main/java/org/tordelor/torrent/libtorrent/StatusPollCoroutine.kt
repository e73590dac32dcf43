/*
 * Adds two ComponentProxy extensions: one runs pumpStatus inside runScoped, the other suspends
 * until requests and the write queue are drained.
 */
package org.tordelor.torrent.libtorrent

import concurrency.runScoped
import kotlinx.coroutines.delay

suspend fun ComponentProxy.runStatusPump() = runScoped { pumpStatus() }

/** Ждёт, пока не останется ни данных текущего запроса, ни байтов в очереди; проверка раз в 100 мс. */
suspend fun ComponentProxy.pollStatusOnMain() {
    while (true) {
        val tracker = requests
        // Locks the tracker so that current and remainingBytes are read together; no active
        // request counts as 0 bytes.
        val remaining = synchronized(tracker) {
            val active = tracker.current?.value as ActiveRequest?
            if (active != null) tracker.remainingBytes(active) else 0L
        }
        if (remaining <= 0L && core.writeQueue.pendingBytes() <= 0L) {
            return
        }
        delay(100L)
    }
}
