/*
 * Resume data of a torrent (TorrentSession.resumeData); ResumeTorrentCoroutine checks whether
 * one was given, and once the restore job it started has ended, onRestoreFinished hands the
 * restored session to whoever waits on [restored].
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.CompletableDeferred

class ResumeData {
    /** Completed with the restored session once its restore job has ended. */
    val restored: CompletableDeferred<Any> = CompletableDeferred()

    fun onRestoreFinished(session: Any) {
        restored.complete(session)
    }
}
