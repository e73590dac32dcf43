/*
 * The engine's DHT as a stream session sees it (TorrentEngine.dht): per torrent, how often the DHT
 * answered, how many peers its replies named and when it last answered. LibTorrentSession counts
 * these per info hash on each dht_reply alert (stats.PeerSourceStats); the session forces an
 * announce once the last answer is older than its announcer's interval, and logs the figures in
 * its DHT line.
 */
package org.tordelor.torrent.libtorrent

import java.util.Locale
import stats.PeerSourceStats

class EngineDht(private val sources: PeerSourceStats) {
    /** The torrent's DHT figures now; a torrent the DHT never answered for reads zeros. */
    fun statsFor(infoHash: String): TorrentDhtStats {
        val counters = sources.byHash[infoHash.lowercase(Locale.ROOT)]
            ?: return TorrentDhtStats(0, 0, 0L)
        return TorrentDhtStats(counters.dhtReplies.get(), counters.dhtPeers.get(), counters.lastDhtReplyMs.get())
    }
}

/** One torrent's DHT figures: replies, the peers they named, and the last reply's time (0 when none). */
class TorrentDhtStats(val replies: Int, val peers: Int, private val lastReplyMs: Long) {
    /** The last time an announce of this torrent was answered. */
    fun lastAnnounceMs(): Long = lastReplyMs

    override fun toString(): String = "dhtReplies=$replies dhtPeers=$peers lastReplyMs=$lastReplyMs"
}

/**
 * The DHT line a playing session logs every fifth poll: the torrent's DHT figures, the session-wide
 * DHT counters, the announces this session forced, its seeds and peers.
 */
fun dhtLogLine(
    infoHash: String,
    network: String,
    stats: TorrentDhtStats,
    announcePeerOut: Long,
    forcedAnnounces: Int,
    messagesIn: Long,
    messagesOut: Long,
    seeds: Int,
    peers: PeerSummary?,
    sinceStartMs: Long,
): String =
    "DHT: infoHash=$infoHash network=$network $stats announcePeerOut=$announcePeerOut " +
        "forcedAnnounces=$forcedAnnounces messagesIn=$messagesIn messagesOut=$messagesOut " +
        "seeds=$seeds peers=${peers?.count ?: "-"} sinceStartMs=$sinceStartMs"
