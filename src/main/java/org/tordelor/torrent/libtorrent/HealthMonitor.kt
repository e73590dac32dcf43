/*
 * What a download's completion waiter asks of the download it watches (DownloadCompletionWaiter):
 * the stored task status, whether every piece or a given piece is present, the finalize step for
 * a finished download, and the result id collected once the range has settled for settleMs.
 * config.disposed tells that the download was disposed meanwhile.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PieceRange

interface HealthMonitor {
    val config: Config

    suspend fun loadStatus(): TaskStatus

    fun hasAllPieces(): Boolean

    fun hasPiece(piece: Int): Boolean

    suspend fun finalizeDownload()

    suspend fun collectResult(range: PieceRange, settleMs: Long): Any?

    /**
     * Closes a completion pass (PullSettleLambda kind 24): [status] is what the pass read, null
     * when loading it failed; [completed] is false when the pass failed or was cancelled early.
     */
    suspend fun endPass(status: TaskStatus?, completed: Boolean)

    /**
     * Takes the pass's result (PullSettleLambda kind 25): the id collected for [range], or null
     * when the download was not finished and whole, with the status the pass read.
     */
    suspend fun deliverResult(id: Any?, range: PieceRange, status: TaskStatus?)

    interface Config {
        val disposed: Boolean
    }
}
