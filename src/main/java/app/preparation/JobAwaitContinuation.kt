/*
 * A suspend block for `withContext` that joins the job whatever its `kind`.
 */
package app.preparation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// Дожидается завершения [job].
internal class JobAwaitContinuation(private val kind: Int, private val job: Job) : suspend (CoroutineScope) -> Unit {
    /**
     * `join` returns after the job completes, even if the job failed or was cancelled, and does
     * not rethrow the job's failure.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> job.join()
            else -> job.join()
        }
    }
}
