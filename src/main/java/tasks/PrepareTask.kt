/*
 * The async block CoalescingLoader starts a shared load with: it runs the load's
 * PreparationCoroutine in the loader's scope and returns its result as the Deferred's value.
 * completion and kind are the continuation and case number the block was built with; the load
 * (kind 3) is the only case.
 */
package tasks

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import org.tordelor.torrent.libtorrent.PreparationCoroutine

class PrepareTask(
    private val request: PreparationCoroutine,
    private val completion: Continuation<Any?>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = request.run()
}
