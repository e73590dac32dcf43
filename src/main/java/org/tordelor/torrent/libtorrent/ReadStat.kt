/*
 * The engine counters a read-wait trace line prints beside the piece state: queued disk jobs,
 * blocks not yet hashed and blocks read back from disk. An InfoHashHex stats source answers one
 * value for each.
 */
package org.tordelor.torrent.libtorrent

enum class ReadStat {
    QueuedDiskJobs,
    Unhashed,
    ReadBack,
}
