/*
 * Tracks one transfer job: its source session, a completion signal, the late-set job, and volatile
 * fields for the active result and cancellation.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.CompletableDeferred
import app.download.TransferResult
import app.download.TransferSession

internal class JobSlot(val source: TransferSession) {

    val completion = CompletableDeferred<Unit>()

    /**
     * Must be assigned before currentJob is called, or the read throws.
     */
    lateinit var job: kotlinx.coroutines.Job

    @Volatile var active: TransferResult? = null

    @Volatile var cancelled = false

    fun currentJob(): kotlinx.coroutines.Job = job
}
