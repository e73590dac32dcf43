/*
 * The coroutine body OneArgLambda (kinds 4 to 6) launches in the sources view model's scope: kind
 * 7 runs the action on a source group, kind 8 the action on a source, kind 11 the job on a source.
 * The continuation slot of the build's shape is kept and unused.
 */
package feature

import home.HomeAction
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import sources.SourceGroup
import sources.SourceItem
import tasks.TaskJob

class ScopedTask(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val continuation: Continuation<*>?,
    val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            7 -> (third as HomeAction).run(second as SourceGroup)
            8 -> (third as HomeAction).run(second as SourceItem)
            11 -> (second as TaskJob).run(first as SourceItem)
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
