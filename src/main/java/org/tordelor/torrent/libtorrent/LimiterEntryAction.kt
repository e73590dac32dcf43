/*
 * What the bandwidth limiter does with a torrent's entry (TorrentActionSwitch cases 6 and 9, run
 * inside JobScope.Entries.withEntry under the entries' lock). LimiterEntryAction starts a job that
 * counts as the torrent's live transfer until it is completed or cancelled, when it leaves the
 * entry again; LimiterEntryCheck tells whether the entry holds a live job. The kind is the merged
 * callback's case number at its call site.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

class LimiterEntryAction(
    val limiter: JobScope,
    val key: String,
    val kind: Int,
) : (HashSet<Job>) -> CompletableJob {
    override fun invoke(jobs: HashSet<Job>): CompletableJob {
        val job = Job()
        jobs.add(job)
        job.invokeOnCompletion { limiter.entries.withEntry(key) { it.remove(job) } }
        return job
    }
}

class LimiterEntryCheck(
    val limiter: JobScope,
    val kind: Int,
) : (HashSet<Job>) -> Boolean {
    override fun invoke(jobs: HashSet<Job>): Boolean = jobs.any { it.isActive }
}
