/*
 * A launched job body that runs the block it wraps in its own child scope, so the block's own
 * launches finish before the job does (the resume save task tracks that job until it completes).
 */
package tasks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlin.coroutines.Continuation

class SuspendLambda4(
    val kind: Int,
    val completion: Continuation<*>?,
    val block: suspend CoroutineScope.() -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        coroutineScope { block() }
    }
}
