/*
 * The native session's DHT counters as of its last session-stats alert: publishSessionStats
 * records them here with the disk counters, and a playing stream session reads them through
 * TorrentEngine.counters() for its DHT log line. Each SessionCounter is looked up by its libtorrent
 * metric name; before the first alert, or for a name this libtorrent build does not have, a
 * counter reads 0.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.alerts.SessionStatsAlert
import org.libtorrent4j.swig.libtorrent

class DhtCounters {
    private val names = mapOf(
        SessionCounter.DhtAnnouncePeerOut to "dht.dht_announce_peer_out",
        SessionCounter.DhtMessagesIn to "dht.dht_messages_in",
        SessionCounter.DhtMessagesOut to "dht.dht_messages_out",
    )

    @Volatile
    private var values: Map<SessionCounter, Long> = emptyMap()

    fun record(alert: SessionStatsAlert) {
        val read = HashMap<SessionCounter, Long>()
        for ((counter, name) in names) {
            val index = libtorrent.find_metric_idx_ex(name)
            if (index >= 0) read[counter] = alert.value(index)
        }
        values = read
    }

    fun get(counter: SessionCounter): Long = values[counter] ?: 0L
}
