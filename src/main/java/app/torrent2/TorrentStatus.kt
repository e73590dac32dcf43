/*
 * One poll of a torrent stream's state, as the session's poll loop publishes it: when it was
 * taken, whether metadata is there, the swarm (peers, candidates to connect), the payload
 * counters and rate, and whether the engine is throttling on purpose. StallTracker decides from
 * it whether the stream is active, idle or dead; the screens read the rate from it. stage (the
 * swarm's state, null while it delivers) and recheck (the progress of a running piece recheck)
 * are read by the download service's decisions and callbacks, also from Java, hence fields.
 */
package app.torrent2

data class TorrentStatus(
    val poll: Long,
    val hasMetadata: Boolean,
    val numPeers: Int,
    val connectCandidates: Int,
    val payloadDownloadedBytes: Long,
    val payloadDownloadRateBytesPerSec: Long,
    val downloadedBytes: Long,
    val pauseThrottled: Boolean,
    val deadReason: app.cache3.StorageState? = null,
    @JvmField val stage: SwarmState? = null,
    @JvmField val recheck: RecheckProgress? = null,
    /** Why the session's prefetch cannot go on, once it has recorded a reason; the prefetch job reports it. */
    val failureReason: media.PrefetchFailure? = null,
    /** The bound limiting the stream's cache and its window, once the session has one; the refresh planner and the starvation monitor read it. */
    val cacheLimit: CacheLimitState? = null,
)
