/*
 * Completion handler of a cache manager directory job (ActionRouter kind 1): when the job ends it
 * leaves the manager's jobsByDir, unless a newer job for the same directory has taken its place.
 */
package handlers

import app.cache2.CacheManager
import java.io.File
import kotlinx.coroutines.Deferred

class DirJobRemoval(
    private val cache: CacheManager,
    private val dir: File,
    private val job: Deferred<Boolean>,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        synchronized(cache.lock) {
            cache.jobsByDir.remove(dir, job)
        }
    }
}
