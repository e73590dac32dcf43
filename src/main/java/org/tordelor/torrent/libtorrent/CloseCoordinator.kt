/*
 * Coordinates closing a session. close takes the close job for its owner before holders are
 * shut out; every call gets the same job, so a second close joins the first.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

class CloseCoordinator {
    private var job: CompletableJob? = null

    @Synchronized
    fun closeJob(owner: Any?): CompletableJob = job ?: Job().also { job = it }
}
