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
  /** This scope's live jobs by key (the bandwidth limiter keys them by torrent). */
  val entries = Entries()

  /** Cancels and forgets the jobs under [key]; true when there were any. */
  fun drop(key: String): Boolean {
    val jobs = entries.remove(key) ?: return false
    jobs.forEach { it.cancel() }
    return jobs.isNotEmpty()
  }

  /** Jobs by key; each key's set is read and changed only inside [withEntry], under one lock. */
  class Entries {
    private val byKey = HashMap<String, HashSet<Job>>()

    /** Runs [block] on the jobs under [key] (an empty set the first time) under the lock. */
    fun <R> withEntry(key: String, block: (HashSet<Job>) -> R): R =
      synchronized(byKey) { block(byKey.getOrPut(key) { HashSet() }) }

    fun remove(key: String): Set<Job>? = synchronized(byKey) { byKey.remove(key) }
  }
}
