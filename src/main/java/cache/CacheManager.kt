/*
 * The file cache's front: a loader that fetches what a request names, and the table of tasks
 * still pending per file, kept under one lock. OneArgLambda loads through it (handing the loader
 * an EngineLambda that completes the CacheRequest) and drops a finished task from the table only
 * while it is still the task registered for its file.
 */
package cache

import java.io.File
import kotlinx.coroutines.CompletableDeferred
import org.tordelor.torrent.libtorrent.LoadRequest
import tasks.PendingTask

class CacheManager(val loader: CacheLoader) {
    val lock: Any = Any()

    /** The task working on each file; guarded by [lock]. */
    val pendingTasks: HashMap<File, PendingTask> = HashMap()
}

/** Fetches what [request] names and hands the result to [onLoaded]; returns what that returns. */
fun interface CacheLoader {
    fun load(request: LoadRequest, onLoaded: (Any?) -> Any?): Any?
}

/** One caller waiting for a load of [file]; [result] completes with what was loaded. */
class CacheRequest(val file: File) {
    val result: CompletableDeferred<Any?> = CompletableDeferred()
}
