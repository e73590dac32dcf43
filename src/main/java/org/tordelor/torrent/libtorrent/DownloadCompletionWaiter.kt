/*
 * Runs one completion pass for a stream: reads status and piece state, finalizes when the download
 * is done and whole, then runs two settle steps under NonCancellable so they finish even if the
 * caller is cancelled.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import tasks.PullSettleLambda
import kotlin.jvm.internal.Ref

/**
 * Loads the download status, finalizes a finished download and, unless the
 * stream's pieces are all present already, collects the result and hands it
 * on. The hand-off steps run non-cancellable.
 */
internal class DownloadCompletionWaiter(
    val store: HealthMonitor,
    val queue: StreamState,
    val settleMs: Long,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val range = queue.range
        val status = Ref.ObjectRef<TaskStatus>()
        val settled = Ref.BooleanRef()
        val complete: Boolean
        try {
            scope.coroutineContext.ensureActive()
            status.element = store.loadStatus()
            complete = store.hasAllPieces()
            if (status.element.state == "done" && complete) {
                store.finalizeDownload()
            }
            // Reached only if nothing above threw; otherwise the finally step sees settled as
            // false.
            settled.element = true
        } finally {
            withContext(NonCancellable, PullSettleLambda(store, status, queue, settled, null, 24))
        }
        if (store.config.disposed) return
        // Skips the result step when no reader is attached and every piece in the range is already
        // present.
        if (queue.readerCount == 0 &&
            (range.iterate().asIterable() as Iterable<*>).all { store.hasPiece((it as Number).toInt()) }
        ) {
            return
        }
        // An id is collected only for a finished, complete download; otherwise null is handed on.
        val id = if (status.element?.state != "done" || !complete) {
            null
        } else {
            store.collectResult(range, settleMs)
        }
        withContext(NonCancellable, PullSettleLambda(store, id, queue, status, null, 25))
    }
}
