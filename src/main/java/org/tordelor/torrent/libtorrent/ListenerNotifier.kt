/*
 * Copies the torrent's tracker list under the torrent's monitor, then calls finish on each tracker
 * under that tracker's own lock. It suspends until every tracker's signal job completes. Since
 * finish runs outside the torrent monitor, trackers added meanwhile are not notified.
 */
package org.tordelor.torrent.libtorrent

class ListenerNotifier {

    companion object {
    }

    /**
     * Под блокировкой [torrent] помечает его активным, увеличивает счётчик и запоминает [savePath],
     * затем передаёт [savePath] каждому слушателю и дожидается их сигналов.
     */
    suspend fun broadcastStart(torrent: TorrentState, savePath: String) {
        val toNotify = synchronized(torrent) {
            torrent.active = true
            torrent.downloadedBytes += 1L
            torrent.savePath = savePath
            torrent.trackers.toList()
        }
        for (l in toNotify) synchronized(l.lock) {
            l.finish(savePath)
        }
        // Joins happen only after all trackers were notified, so slow trackers do not delay the
        // others' notification.
        for (l in toNotify) l.signal.join()
    }

    /** См. [broadcastStart] — то же самое, но без флага активности. */
    suspend fun broadcastUpdate(torrent: TorrentState, savePath: String) {
        val toNotify = synchronized(torrent) {
            torrent.downloadedBytes += 1L
            torrent.savePath = savePath
            torrent.trackers.toList()
        }
        for (l in toNotify) synchronized(l.lock) {
            l.finish(savePath)
        }
        for (l in toNotify) l.signal.join()
    }
}
