/*
 * The native session's disk and peer counters, as of its last session-stats alert: the alert
 * (LibTorrentSession.publishSessionStats) records them here, and a session's memory log reads a
 * copy through TorrentEngine.diskStats().counters(). Each DiskMetric is looked up by its libtorrent
 * metric name; a name this libtorrent build does not have reads as null. Besides the counters it
 * keeps, between two reads, the most peers seen waiting on the disk and the seconds any were.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.alerts.SessionStatsAlert
import org.libtorrent4j.swig.libtorrent

class DiskStats {
    private val names = mapOf(
        DiskMetric.ReadBack to "disk.num_read_back",
        DiskMetric.BlocksWritten to "disk.num_blocks_written",
        DiskMetric.QueuedWriteBytes to "disk.queued_write_bytes",
        DiskMetric.BlocksInUse to "disk.disk_blocks_in_use",
        DiskMetric.CachedBlocks to "disk.read_cache_blocks",
        DiskMetric.Unhashed to "disk.queued_hash_jobs",
        DiskMetric.QueuedDiskJobs to "disk.queued_disk_jobs",
        DiskMetric.RejectedPieceRewrites to "disk.num_rejected_piece_rewrites",
        DiskMetric.StalePieceRejects to "disk.num_stale_piece_rejects",
        DiskMetric.DiskThreads to "disk.num_running_threads",
        DiskMetric.TorrentsStopped to "ses.num_stopped_torrents",
        DiskMetric.TorrentsDownloading to "ses.num_downloading_torrents",
        DiskMetric.PeersConnected to "peer.num_peers_connected",
    )
    private val lock = Any()
    private var values: Map<DiskMetric, Long> = emptyMap()
    private var takenAtMs = -1L
    private var lastSampleMs = -1L
    private var downDiskMax = 0L
    private var downDiskMs = 0L

    fun record(alert: SessionStatsAlert) {
        val now = System.currentTimeMillis()
        val read = HashMap<DiskMetric, Long>()
        for ((metric, name) in names) {
            val index = libtorrent.find_metric_idx_ex(name)
            if (index >= 0) read[metric] = alert.value(index)
        }
        val downIndex = libtorrent.find_metric_idx_ex("peer.num_peers_down_disk")
        val downDisk = if (downIndex >= 0) alert.value(downIndex) else 0L
        synchronized(lock) {
            values = read
            if (downDisk > downDiskMax) downDiskMax = downDisk
            // The interval since the previous alert counts as down-disk time when peers wait now.
            if (downDisk > 0L && lastSampleMs >= 0L) downDiskMs += now - lastSampleMs
            lastSampleMs = now
            takenAtMs = now
        }
    }

    /** One counter of the last alert, without restarting the down-disk figures; null when unknown. */
    fun value(metric: DiskMetric): Long? = synchronized(lock) { values[metric] }

    /** The last counters and the down-disk figures since the previous call, which restarts them. */
    fun counters(): DiskCounters = synchronized(lock) {
        val age = if (takenAtMs < 0L) null else System.currentTimeMillis() - takenAtMs
        val counters = DiskCounters(values, downDiskMax, downDiskMs / 1000, age)
        downDiskMax = 0L
        downDiskMs = 0L
        counters
    }

    /**
     * The write-side counters of the last sample for a session's "Disk written" line; unlike
     * counters() it restarts nothing. A counter this build lacks shows as "-".
     */
    fun summary(): String = synchronized(lock) {
        fun show(metric: DiskMetric): String = values[metric]?.toString() ?: "-"
        val age = if (takenAtMs < 0L) "-" else (System.currentTimeMillis() - takenAtMs).toString()
        "blocksWritten=" + show(DiskMetric.BlocksWritten) + " queuedWriteBytes=" + show(DiskMetric.QueuedWriteBytes) +
            " readBack=" + show(DiskMetric.ReadBack) + " statsAgeMs=" + age
    }
}

/** One read of DiskStats: the counters by metric, the down-disk figures and the sample's age. */
class DiskCounters(
    private val values: Map<DiskMetric, Long>,
    val peersDownDiskMax: Long,
    val downDiskSecs: Long,
    val ageMs: Long?,
) {
    fun value(metric: DiskMetric): Long? = values[metric]
}
