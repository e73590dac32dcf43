/*
 * Decides from successive status polls whether a torrent stream is active, idle or dead, running
 * three timers under one lock: no metadata, empty swarm and no progress. evaluate starts and
 * clears these timers and returns a dead state once one outlasts its configured limit.
 * recordChange restarts the running timers on a seek, and reset clears everything.
 */
package app.cache3

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import app.torrent2.TorrentEngineConfig
import app.torrent2.TorrentStatus

internal class StallTracker(private val config: TorrentEngineConfig) {
    private val lock = ReentrantLock()

    private var noMetadataSince: Long? = null

    private var emptySwarmSince: Long? = null

    private var noProgressSince: Long? = null

    private var lastDownloaded: Long? = null

    private var lastSeenKey: Long? = null

    private var lastState: Int? = null

    private var startedAt: Long? = null

    fun evaluate(
        nowMs: Long,
        status: TorrentStatus,
        hasDemand: Boolean,
        bytesReady: Boolean,
        hasProducer: Boolean,
    ): StreamState = lock.withLock {
        // The first evaluate call fixes the start time used for the warmup grace.
        val startedAt = startedAt ?: nowMs.also { startedAt = it }
        // Until bytes are ready, and while the grace lasts, an empty swarm does not start its
        // timer.
        val withinGrace = !bytesReady && nowMs - startedAt < config.dhtWarmupGraceMs
        if (!status.hasMetadata) {
            emptySwarmSince = null
            noProgressSince = null
            val since = noMetadataSince ?: nowMs.also { noMetadataSince = it }
            // Example: with a 30 000 ms timeout first seen at 1000 ms, NoMetadata is reported from
            // 31 000 ms on.
            if (nowMs - since >= config.metadataTimeoutMs) return DeadState(DeadReason.NoMetadata)
        } else {
            noMetadataSince = null
            if (status.numPeers == 0 && status.connectCandidates == 0) {
                if (withinGrace) {
                    emptySwarmSince = null
                } else {
                    val since = emptySwarmSince ?: nowMs.also { emptySwarmSince = it }
                    if (nowMs - since >= config.emptySwarmTimeoutMs) return DeadState(DeadReason.EmptySwarm)
                }
            } else {
                emptySwarmSince = null
            }
            val previous = lastDownloaded
            val downloaded =
                if (previous != null && status.payloadDownloadedBytes > previous) true else false
            lastDownloaded = status.payloadDownloadedBytes
            if (downloaded || status.pauseThrottled) {
                noProgressSince = null
            } else if (status.numPeers > 0 && hasDemand) {
                val since = noProgressSince ?: nowMs.also { noProgressSince = it }
                val timeout = if (hasProducer) config.noProgressTimeoutMs else config.selectionNoProgressTimeoutMs
                if (nowMs - since >= timeout) {
                    return DeadState(DeadReason.NoProgress)
                }
            }
            // Active needs peers and no running timer; any other state that is not dead is idle.
            if (emptySwarmSince == null && noProgressSince == null && status.numPeers != 0) return ActiveStream
        }
        return IdleStream
    }

    /**
     * Records the latest `epoch`. A changed epoch counts as a seek unless `key`
     * matches the last state; a seek restarts the running empty-swarm and
     * no-progress timers. Returns whether a seek was seen.
     */
    fun recordChange(key: Int, nowMs: Long, epoch: Long): Boolean = lock.withLock {
        // The first call never reports a seek, because no epoch has been recorded yet.
        val seek = lastSeenKey?.let { it != epoch && (lastState == null || key != lastState) } == true
        lastSeenKey = epoch
        lastState = key
        if (seek) {
            // Only running timers restart at nowMs; stopped ones stay null.
            emptySwarmSince?.let { emptySwarmSince = nowMs }
            noProgressSince?.let { noProgressSince = nowMs }
        }
        seek
    }

    // Clears all timers and baselines.
    fun reset() = lock.withLock {
        noMetadataSince = null
        emptySwarmSince = null
        noProgressSince = null
        lastDownloaded = null
        lastSeenKey = null
        lastState = null
        startedAt = null
    }
}
