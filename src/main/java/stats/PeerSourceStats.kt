/*
 * Where a torrent's peers came from: tracker replies and the peers they named, DHT replies and
 * theirs, counted per lowercase info-hash key by LibTorrentSession's tracker_reply and dht_reply
 * branches. The key's counters are dropped when its torrent leaves the session.
 */
package stats

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class PeerSourceStats {
    val byHash = ConcurrentHashMap<String, Counters>()

    fun countersFor(key: String): Counters = byHash.computeIfAbsent(key.lowercase(Locale.ROOT)) { Counters() }

    class Counters {
        val trackerReplies = AtomicInteger()
        val trackerPeers = AtomicInteger()
        val dhtReplies = AtomicInteger()
        val dhtPeers = AtomicInteger()

        /** When the DHT last answered for this torrent (wall-clock ms; 0 before its first reply). */
        val lastDhtReplyMs = java.util.concurrent.atomic.AtomicLong()
    }
}
