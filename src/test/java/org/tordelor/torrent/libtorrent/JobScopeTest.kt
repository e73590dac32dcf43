/*
 * Checks JobScope's tracking against a holder's job set: each launchTracked adds its job, joinAll
 * suspends while any tracked job is unfinished, and completing both jobs empties the set and lets
 * the waiter return.
 */
package org.tordelor.torrent.libtorrent

import app.holder.GenericHolder
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class JobScopeTest {
    @Test
    fun joinAllWaitsForTrackedJobsAndCompletedJobsLeaveTheSet() = runBlocking {
        val jobs = HashSet<Job>()
        val holder = GenericHolder(21, jobs)
        val first = JobScope.launchTracked(holder)
        val second = JobScope.launchTracked(holder)
        assertEquals(2, jobs.size)

        var joined = false
        val waiter = launch { JobScope.joinAll(holder); joined = true }
        // yield lets the waiter start and suspend inside joinAll before the jobs complete.
        yield()
        assertFalse(joined)
        first.complete()
        second.complete()
        waiter.join()

        assertTrue(joined)
        assertTrue(jobs.isEmpty())
    }
}
