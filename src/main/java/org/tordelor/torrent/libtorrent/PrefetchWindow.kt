/*
 * The pieces a stream session's prefetch plans to fetch ahead of playback (the head and tail
 * pieces of the session's head/tail plan) and those still pending. When the prefetch job releases
 * the tail pieces instead of waiting for them, the pending set goes back to the whole plan (under
 * the session's stateLock); the job's summary line counts the target, the planned pieces that
 * exist in the torrent.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.HeadTailPlan

class PrefetchWindow(
    /** The session's head/tail plan; null before it is made. */
    private val plan: () -> HeadTailPlan?,
) {
    /** Pieces the prefetch planned: the plan's head pieces, then its tail pieces. */
    val planned: Set<Int> get() = plan()?.pieceIndices() ?: emptySet()

    /** Planned pieces not fetched yet, as the prefetch job last set them. */
    @Volatile
    var pending: Set<Int> = emptySet()

    /** The planned pieces within a torrent of [pieceCount] pieces. */
    fun target(pieceCount: Int): Target = Target(planned.count { it in 0 until pieceCount })

    class Target(val count: Int)
}
