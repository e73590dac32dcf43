/*
 * What PiecePriorities.snapshot copies of a stream session at one moment, to decide later which
 * pieces may take priority: the seek epoch it was taken on, the pieces still needed, the storage,
 * the read interval, the last planned piece, the pieces barred from change (protected, requested,
 * pinned, pending and in the read window), the piece state, the bytes held in the memory pool, the
 * completed pieces and the piece source's update count. isSnapshotValid and isSnapshotCurrent
 * compare the epoch and the update count with the session's.
 */
package org.tordelor.torrent.libtorrent

data class Eligibility(
    val timelineEpoch: Long,
    val needed: Set<Int>,
    val fileManager: TorrentStorage,
    val intervalNanos: Long,
    val current: Int?,
    val windowBar: Set<Any>,
    val bitfieldEpoch: PieceBitfield,
    val refBytes: Long,
    val bytes: Set<Int>,
    val updates: Long,
)
