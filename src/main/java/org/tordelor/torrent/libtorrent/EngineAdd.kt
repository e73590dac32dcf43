/*
 * The engine's add of a torrent (addTorrentTask): once the native session has started, the
 * request's adder writes its proof of pieces on disk into the add parameters, the request's
 * before-add step runs, and the torrent is added to the started session. The new handle is kept on
 * the request and handed to its onAdded step; a refused add throws with libtorrent's message and
 * leaves the request's handle null.
 */
package org.tordelor.torrent.libtorrent

import nb.LogLevel
import org.libtorrent4j.SessionManager
import org.libtorrent4j.TorrentHandle
import org.libtorrent4j.swig.error_code
import org.tordelor.common.platform.Platform
import session.TorrentAddRequest

internal fun TorrentEngine.addTorrent(source: TorrentSource, holder: SessionManager, request: TorrentAddRequest): TorrentHandle {
    val params = request.params.swig()
    request.status.addTorrent(params)
    val error = error_code()
    try {
        request.beforeAdd.invoke()
        val handle = TorrentHandle(holder.swig().add_torrent(params, error))
        if (error.failed() || !handle.isValid) {
            throw IllegalStateException("add of ${source.spec.infoHash} refused: ${error.message()}")
        }
        request.handle = handle
        request.onAdded.invoke(handle)
        Platform.current().log(LogLevel.Info, "TorrentEngine", "Torrent added: infoHash=${source.spec.infoHash}", null)
        return handle
    } finally {
        error.delete()
    }
}
