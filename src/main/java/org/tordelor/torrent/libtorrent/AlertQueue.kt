/*
 * Queue of engine alerts waiting for a session. TorrentSession.onAlert adds events while
 * holding lock.
 */
package org.tordelor.torrent.libtorrent

class AlertQueue {
    val lock: Any = Any()
    val events: ArrayDeque<AlertEvent> = ArrayDeque()

    /** Callers hold [lock]. */
    fun add(event: AlertEvent) {
        events.addLast(event)
    }
}
