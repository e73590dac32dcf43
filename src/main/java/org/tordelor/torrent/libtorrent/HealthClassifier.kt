/*
 * Works out a stream session's health on each status tick (TorrentSession.runTickLoop) when the
 * torrent is neither checking nor finished: offline without a network, without peers once the
 * grace period is over, stalled when neither the stream nor the download moved for a while,
 * healthy otherwise. reset() starts the grace period over; the loop calls it while the health is
 * fixed (checking, finished).
 */
package org.tordelor.torrent.libtorrent

import app.cache3.NetworkEndpoint

class HealthClassifier(
    private val graceMs: Long = 15_000L,
    private val stallMs: Long = 30_000L,
) {
    private var since: Long = 0L

    /** [progressAt] is when the stream last moved (0 while it never did). */
    @Synchronized
    fun classify(
        nowMs: Long,
        status: TickStatus,
        connected: Boolean,
        network: NetworkEndpoint,
        progressAt: Long,
    ): TickHealth {
        if (since == 0L) since = nowMs
        if (!connected || network == NetworkEndpoint.None) {
            return TickHealth.Unhealthy(UnhealthyReason.Offline)
        }
        val quietMs = nowMs - maxOf(since, progressAt)
        return when {
            status.peers == 0 && nowMs - since >= graceMs -> TickHealth.Unhealthy(UnhealthyReason.NoPeers)
            status.downloadRate == 0 && quietMs >= stallMs -> TickHealth.Unhealthy(UnhealthyReason.Stalled)
            else -> TickHealth.Healthy
        }
    }

    @Synchronized
    fun reset() {
        since = 0L
    }
}
