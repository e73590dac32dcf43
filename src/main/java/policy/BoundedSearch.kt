/*
 * Runs one index estimate with a time bound (TorrentSession.estimateIndex passes its
 * estimateTimeoutMs). The search runs on its own thread; if it is not done in time it is
 * interrupted and run throws SearchAborted carrying an IndexUnavailable(TimedOut).
 */
package policy

import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class BoundedSearch(
    private val search: () -> IndexEstimate,
    private val timeoutMs: Long,
) {
    fun run(): IndexEstimate {
        val task = FutureTask(search)
        val thread = Thread(task, "index-search")
        thread.isDaemon = true
        thread.start()
        try {
            return task.get(timeoutMs, TimeUnit.MILLISECONDS)
        } catch (e: TimeoutException) {
            task.cancel(true)
            throw SearchAborted(IndexUnavailable(UnavailableReason.TimedOut))
        } catch (e: ExecutionException) {
            // The search's own exception (an IOException while probing) goes to the caller.
            throw e.cause ?: e
        }
    }
}
