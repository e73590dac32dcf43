/*
 * The health a stream session's status loop (TorrentSession.runTickLoop) gives each tick, and the
 * status it hands on to healthState: the stream state, the tick's snapshot and that health.
 * Checking and finished torrents get a fixed health; otherwise HealthClassifier works it out, and
 * a disk failure or unavailable storage overrides what it found.
 */
package org.tordelor.torrent.libtorrent

sealed class TickHealth {
    /** No health worked out yet; the status a tick builds before classifying carries this. */
    object Pending : TickHealth()

    object Healthy : TickHealth()

    /** The files are being checked; no data is expected meanwhile. */
    object Checking : TickHealth()

    /** Every wanted piece is there. */
    object Finished : TickHealth()

    data class Unhealthy(val reason: UnhealthyReason) : TickHealth()

    companion object {
        /** The fixed health of a checking or finished torrent; null when it has to be classified. */
        fun forState(checking: Boolean, finished: Boolean): TickHealth? = when {
            checking -> Checking
            finished -> Finished
            else -> null
        }

        /** A disk failure makes the tick unhealthy whatever was found otherwise. */
        fun withDiskFailure(failure: DiskFailure?, health: TickHealth): TickHealth =
            if (failure != null) Unhealthy(UnhealthyReason.DiskFailure) else health

        /** While the cache has no room left the stream cannot go on storing pieces. */
        fun withCacheFull(cacheFull: Boolean, health: TickHealth): TickHealth =
            if (cacheFull && health !is Unhealthy) Unhealthy(UnhealthyReason.CacheFull) else health
    }
}

enum class UnhealthyReason {
    StorageUnavailable,
    DiskFailure,
    CacheFull,
    Offline,
    NoPeers,
    Stalled,
}

/** One tick's status as healthState holds it. */
class TickStatus(
    val state: StreamState,
    val snapshot: TickSnapshot,
    val health: TickHealth,
) {
    val peers: Int get() = snapshot.peers
    val downloadRate: Int get() = snapshot.downloadRate
}

/** The warning line of an unhealthy tick. */
fun unhealthyLine(
    reason: String,
    state: String,
    downloadRate: Int,
    peers: Int,
    flags: TorrentFlagsSnapshot?,
    network: String,
    payload: Long,
): String =
    "Stream unhealthy: reason=$reason state=$state rate=$downloadRate peers=$peers flags=$flags " +
        "network=$network payloadBytes=$payload"

/** The payload byte count of a tick and the nanoTime it was taken at. */
data class PayloadSample(val bytes: Long, val atNanos: Long)
