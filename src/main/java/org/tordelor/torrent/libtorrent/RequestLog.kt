/*
 * The recent piece events of a TorrentSession (field requestLog), newest last: the session records
 * each piece deadline it sets. At most quota events are kept (none with a quota of 0); lastAt is
 * when the last one was recorded, -1 before any.
 */
package org.tordelor.torrent.libtorrent

import events.PieceEvent

class RequestLog {
    var quota: Int = 0
    var events: ArrayList<PieceEvent> = ArrayList()
    var lastAt: Long = -1L

    fun record(event: PieceEvent) {
        synchronized(this) {
            events.add(event)
            while (events.size > maxOf(quota, 0)) {
                events.removeAt(0)
            }
            lastAt = System.currentTimeMillis()
        }
    }
}
