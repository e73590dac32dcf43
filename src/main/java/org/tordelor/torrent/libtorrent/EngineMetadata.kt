/*
 * Engine-wide figures a stream session prints next to its own: LibTorrentSession.metadata() gives
 * them, and hashIndex() answers the read counters of a ReadWaitTrace line (queued disk jobs,
 * unhashed blocks, blocks read back) from the engine's last session-stats alert (DiskStats).
 */
package org.tordelor.torrent.libtorrent

import metrics.InfoHashHex

class EngineMetadata(private val stats: DiskStats) {
    /** The read counters as they are now; a counter the engine has not reported reads as null. */
    fun hashIndex(): InfoHashHex {
        val values = ReadStat.values().associateWith { stats.value(metricOf(it)) }
        return InfoHashHex { stat -> values[stat] }
    }

    private fun metricOf(stat: ReadStat): DiskMetric = when (stat) {
        ReadStat.QueuedDiskJobs -> DiskMetric.QueuedDiskJobs
        ReadStat.Unhashed -> DiskMetric.Unhashed
        ReadStat.ReadBack -> DiskMetric.ReadBack
    }
}

fun LibTorrentSession.metadata(): EngineMetadata = EngineMetadata(diskStats)
