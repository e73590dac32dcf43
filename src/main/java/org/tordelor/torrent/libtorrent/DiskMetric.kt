/*
 * Disk counters a session reads from the engine's disk statistics for its memory log.
 */
package org.tordelor.torrent.libtorrent

enum class DiskMetric {
    ReadBack,
    BlocksWritten,
    QueuedWriteBytes,
    BlocksInUse,
    CachedBlocks,
    Unhashed,
    QueuedDiskJobs,
    RejectedPieceRewrites,
    StalePieceRejects,
    DiskThreads,
    TorrentsStopped,
    TorrentsDownloading,
    PeersConnected,
}
