/*
 * Coroutine bodies launched with a receiver and a subject; kind selects the body, and the
 * continuation argument is always null (the callers launch it as a block). Kind 1 is the worker
 * SuspendTask kind 0 launches for a TaskGroup: first is the job it took out of the group's jobRef,
 * and the worker cancels that job and waits for it to end, so the group runs one job at a time.
 * The details screen also launches kinds 22 (fresh HLS fetch, ViewerActionRef), 25 (play load,
 * ViewerActionRef: TvDetailsViewModel.playFromStart) and 29 (TvDetailsActionHandler); the bodies
 * of 22 and 29 belong with TvDetailsViewModel and are not here yet.
 */
package app.tasks

import app.anime.Series
import app.tvdetails.TvDetailsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlin.coroutines.Continuation

class TvSuspendWorker(
    val first: Any?,
    val second: Any?,
    completion: Continuation<*>?,
    val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            1 -> {
                // second is the TaskGroup the previous job was taken from.
                (first as Job?)?.cancelAndJoin()
            }
            // The details screen's play of a series whose episodes are not on screen yet.
            25 -> (first as TvDetailsViewModel).playFromStart(second as Series)
        }
    }
}
