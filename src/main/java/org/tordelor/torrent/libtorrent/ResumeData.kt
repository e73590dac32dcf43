/*
 * Resume data of a torrent (TorrentSession.resumeData); ResumeTorrentCoroutine checks whether
 * one was given, and once the restore job it started has ended, onRestoreFinished hands the
 * restored session to whoever waits on [restored].
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.CompletableDeferred

class ResumeData {
    val restored: CompletableDeferred<TorrentSession> = CompletableDeferred()

    fun onRestoreFinished(session: TorrentSession) {
        restored.complete(session)
    }
}
