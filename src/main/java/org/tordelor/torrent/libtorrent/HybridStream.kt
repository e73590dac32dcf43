/*
 * One stream's hold on its torrent session, as HybridWindowScheduler plans that stream's piece
 * window: the session (torrent) and the stream's current target. A new target replaces the old
 * one when the stream moves, so a plan built for an older target can tell it is stale
 * (isCurrent compares the very snapshot). Pieces a window pass let go of while the target was
 * being replaced are raised again for the new target (reapply).
 */
package org.tordelor.torrent.libtorrent

import app.cache3.BucketKind
import app.cache3.PiecePriorityChange

class HybridStream(val torrent: TorrentSession) {
    /** The stream's target now; null before the stream asked for anything. */
    @Volatile
    var target: StreamTarget? = null

    fun currentTarget(): StreamTarget? = target

    fun isCurrent(t: StreamTarget): Boolean = target === t

    /**
     * After a pass for [t] let [pieces] go: when another target has replaced [t] meanwhile, the
     * pieces go back to the default priority so the new target's window can have them again.
     */
    fun reapply(t: StreamTarget, pieces: List<Int>) {
        val current = target ?: return
        if (current === t) return
        torrent.applyPriorities("hybridReapply", pieces.map { PiecePriorityChange(it, BucketKind.Default) })
    }
}
