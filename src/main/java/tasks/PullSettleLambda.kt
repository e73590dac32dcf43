/*
 * The two settle steps of a download's completion pass (DownloadCompletionWaiter), run under
 * NonCancellable so they finish even when the pass is cancelled. Kind 24 closes the pass on the
 * download: it reports the status the pass read (null when loading it failed) and whether the
 * pass got through its checks. Kind 25 hands the collected result id (null when the download is
 * not finished and whole) on to the download with the window it was collected for.
 */
package tasks

import app.cache3.PieceRange
import kotlinx.coroutines.CoroutineScope
import org.tordelor.torrent.libtorrent.HealthMonitor
import org.tordelor.torrent.libtorrent.StreamState
import org.tordelor.torrent.libtorrent.TaskStatus
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref

class PullSettleLambda(
    private val store: HealthMonitor,
    private val value: Any?,
    private val queue: StreamState,
    private val extra: Any?,
    val completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            24 -> store.endPass(
                (value as Ref.ObjectRef<TaskStatus?>).element,
                (extra as Ref.BooleanRef).element,
            )
            25 -> store.deliverResult(value, queue.range, (extra as Ref.ObjectRef<TaskStatus?>).element)
            else -> throw IllegalArgumentException("PullSettleLambda kind $kind")
        }
    }
}
