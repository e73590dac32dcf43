/*
 * Tracks live jobs in a GenericHolder whose target must be a HashSet<Job>, guarding every access
 * with that set's monitor, and waits on them. JOINER, LAUNCHER, CANCELLER and RELEASER are shared
 * instances with no state of their own.
 */
package org.tordelor.torrent.libtorrent

import app.holder.GenericHolder
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll

class JobScope {
  companion object {
    @JvmField
    val JOINER = JobScope()

    @JvmField
    val LAUNCHER = JobScope()

    @JvmField
    val CANCELLER = JobScope()

    @JvmField
    val RELEASER = JobScope()

    /** Дожидается всех заданий, отмеченных в [holder] на момент вызова. */
    @JvmStatic
    suspend fun joinAll(holder: GenericHolder) {
      val tracked = holder.target as HashSet<Job>
      // The set is snapshotted and then joined outside the lock, so completion handlers can take
      // the lock to remove themselves; jobs added later are not awaited.
      val jobs = synchronized(tracked) { tracked.toList() }
      jobs.joinAll()
    }

    /** Создаёт задание, которое числится в [scope], пока не завершится. */
    @JvmStatic
    fun launchTracked(scope: GenericHolder): CompletableJob {
      val job = Job()
      val tracked = scope.target as HashSet<Job>
      synchronized(tracked) { tracked.add(job) }
      // The target is re-read on completion. The job has no parent, so it stays tracked until the
      // caller completes or cancels it.
      job.invokeOnCompletion {
        val current = scope.target as HashSet<Job>
        synchronized(current) { current.remove(job) }
      }
      return job
    }
  }
}
