/*
 * Decides whether a download handoff may proceed. A generation is valid only while the gate is
 * open and still equals the current generation, and acceptance is checked together with that test
 * under one lock.
 */
package app.torrent.download

import app.download.DownloadTransfer
import app.download.TransferRegistry
import kotlinx.coroutines.sync.Mutex

class DownloadGate(val handoffs: TransferRegistry) {
    val lock = Any()
    val clock = Mutex()
    val pending: java.util.LinkedHashSet<Any?> =
        java.util.LinkedHashSet<Any?>()
    var generation: Long = 0L
    var closed: Boolean = false

    fun acceptTransfer(
        l: Long,
        h: DownloadTransfer,
    ): Boolean = synchronized(lock) { isCurrent(l) && handoffs.accept(l, h) }

    fun isCurrent(generation: Long): Boolean = synchronized(lock) { !closed && generation == this.generation }
}
