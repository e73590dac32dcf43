/*
 * Single function object that runs one of three captured jobs when invoked, chosen by kind. Kind 0
 * rebuilds a playlist, kind 1 swaps a running torrent request for a prefetch job, and any other
 * kind builds an array of serial descriptors.
 */
package app.tvdetails

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.serialization.descriptors.SerialDescriptor
import org.tordelor.torrent.libtorrent.JobSlot
import org.tordelor.torrent.libtorrent.RequestQueue

/**
 * One-shot action; [kind] selects which captured work runs on [invoke].
 */
class DeferredAction(
    private val count: Int,
    private val kind: Int,
    private val payload: Any?,
    private val extra: Any?,
) : () -> Any {
    /**
     * Kind 1 form, taking the transfer slot, its queue and the prefetch count that is passed on to
     * the new job.
     */
    constructor(running: Ref.ObjectRef<JobSlot?>, queue: RequestQueue, prefetchCount: Int) : this(
        count = prefetchCount,
        kind = 1,
        payload = running,
        extra = queue,
    )

    override fun invoke(): Any =
        when (kind) {
            0 -> {
                StarvationSwapJob.rebuildPlaylist(payload as List<String>, extra as TvDetailsViewModel, count)
                Unit
            }

            1 -> {
                val running = payload as Ref.ObjectRef<JobSlot?>
                val queue = extra as RequestQueue
                val prefetchCount = count
                // Throws if no slot was ever stored in the reference, rather than cancelling
                // nothing.
                val transfer = running.element
                    ?: throw UninitializedPropertyAccessException("lateinit property transfer has not been initialized")
                transfer.cancelled = true
                // The old transfer is flagged cancelled and the queue is told it finished before
                // the replacement starts.
                queue.onFinish()
                val scope = queue.scope
                // An undispatched start runs PrefetchJob on the caller's thread up to its first
                // suspension, and the job shares the same slot reference.
                scope.launch(
                    start = CoroutineStart.UNDISPATCHED,
                    block = PrefetchJob(queue, prefetchCount, running),
                )
                Unit
            }

            else -> {
                val baseName = payload as String
                val sd: qa.x0_2 = extra as qa.t_2
                val n = count
                // Builds count descriptors; the i-th is named baseName, a dot, then sd.e[i].
                Array<SerialDescriptor>(n) { i ->
                    t9.a_2.s(
                        "$baseName.${sd.e[i]}",
                        oa.k_2.d,
                        emptyArray<SerialDescriptor>(),
                    )
                }
            }
        }
}
