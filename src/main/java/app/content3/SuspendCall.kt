/*
 * Runs one of several suspending bodies, chosen by the integer kind, and casts arg to the subject
 * type that body expects; a mismatched arg throws ClassCastException. Only kind 4 returns a value,
 * the result of its queue call; every other kind returns Unit.
 */
package app.content3

import app.preparation.StateHolder
import app.progress.ProgressSyncer
import app.tasks.SuspendTask
import app.tasks.TaskGroup
import app.torrent2.ExpiringValue
import org.tordelor.torrent.libtorrent.TorrentSessionCoroutine

// Suspending bodies for several coroutines; kind selects the body, arg is its subject.
class SuspendCall(
    private val kind: Int,
    private val arg: Any?,
) {
    suspend fun run(): Any? {
        when (kind) {
            0 -> {
                val k = arg as PlayerPreferencesRepository
                // Collecting a StateFlow never completes, so kind 0 runs until its scope is
                // cancelled and clears pending once for the current epoch and again on every
                // change.
                k.loginEpoch.collect { epoch ->
                    synchronized(k.lock) { k.pending.clear() }
                }
            }
            1 -> {
                val k = arg as ProgressSyncer
                k.flushPending()
            }
            2 -> {
                val k = arg as ExpiringValue
                kotlinx.coroutines.runBlocking(block = TorrentSessionCoroutine({ kotlinx.coroutines.awaitCancellation() }, k, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Any?)
            }
            3 -> {
                val k = arg as kotlinx.coroutines.Job
                k.cancel()
            }
            4 -> {
                val k = arg as StateHolder
                return k.queue.take()
            }
            else -> {
                // Every kind outside 0 to 4 falls here and treats arg as a TaskGroup.
                val k = arg as TaskGroup
                kotlinx.coroutines.runBlocking(block = SuspendTask(0, null, k) as suspend kotlinx.coroutines.CoroutineScope.() -> Any?)
            }
        }
        return Unit
    }
}
