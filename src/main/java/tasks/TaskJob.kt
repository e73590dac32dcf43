/*
 * A job run on one source in the sources view model's scope (OneArgLambda kind 5 launches it as a
 * ScopedTask on the view model's ioContext).
 */
package tasks

import sources.SourceItem

fun interface TaskJob {
    suspend fun run(item: SourceItem)
}
