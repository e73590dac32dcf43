/*
 * The pieces a stream session's prefetch plans to fetch ahead of playback and those of them still
 * pending. When the prefetch job releases the tail pieces instead of waiting for them, the pending
 * set goes back to the whole plan (under the session's stateLock); the job's summary line counts
 * the target, the planned pieces that exist in the torrent.
 */
package org.tordelor.torrent.libtorrent

class PrefetchWindow {
    /** Pieces the prefetch planned. */
    @Volatile
    var planned: Set<Int> = emptySet()

    /** Planned pieces not fetched yet. */
    @Volatile
    var pending: Set<Int> = emptySet()

    /** The planned pieces within a torrent of [pieceCount] pieces. */
    fun target(pieceCount: Int): Target = Target(planned.count { it in 0 until pieceCount })

    class Target(val count: Int)
}
