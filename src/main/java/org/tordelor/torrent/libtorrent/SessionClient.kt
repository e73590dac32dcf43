/*
 * Runs a stream session's named client tasks on its handle (SessionCoroutine's punch and home
 * jobs). "background punch" runs one cache trim pass, told whether the handle is checking its
 * files and how fast it downloads now; "home" moves the download focus back to the read position.
 * Each task is a job of the session's close scope, so closing the session cancels it; the callers
 * join it.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.libtorrent4j.TorrentHandle
import org.libtorrent4j.TorrentStatus

internal class SessionClient(private val session: TorrentSession) {
    fun launchTask(handle: TorrentHandle, name: String, dispatcher: CoroutineDispatcher): Job =
        session.closeScope.launch(dispatcher + CoroutineName(name)) {
            when (name) {
                "background punch" -> {
                    val status = handle.status()
                    session.trimCache(
                        status.state() == TorrentStatus.State.CHECKING_FILES,
                        status.downloadRate().toLong(),
                        null,
                    )
                }
                "home" -> session.prioritizeFrom(session.readPosition)
                else -> throw IllegalArgumentException("unknown client task $name")
            }
        }
}
