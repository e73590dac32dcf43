/*
 * Filters piece priority changes for one priority range. threshold starts at -1 and is volatile,
 * and setting it to zero or more switches the filter on. rebalance is synchronized and reads
 * threshold once per call, so one call never mixes two threshold values. Changes that the filter
 * drops become Ignore, and the pieces that abortFn accepts are returned alongside as aborted.
 */
package org.tordelor.torrent.libtorrent

import java.util.ArrayList
import app.cache3.BucketKind as Bucket
import app.cache3.PiecePriorityChange
import app.cache3.PieceRange

/**
 * Demotes priority changes below [threshold] inside [priorities]; inactive
 * while [threshold] is negative.
 */
internal class PriorityPlanner(val priorities: PieceRange) {
    @Volatile
    var threshold: Int = -1

    /**
     * With [threshold] set, each change below it inside [priorities] becomes
     * [Bucket.Ignore], unless it is [Bucket.Top] or a [Bucket.Low] change for a
     * piece in [finishing]. Pieces for which [abortFn] returns true are reported
     * as aborted. Everything else passes through unchanged.
     */
    @Synchronized
    fun rebalance(
        changes: List<PiecePriorityChange>,
        finishing: Set<Int>,
        abortFn: TorrentFunctionRef,
    ): FilteredChanges {
        val bucket = threshold
        if (bucket < 0) return FilteredChanges(changes, emptyList<Int>())
        val aborted = ArrayList<Int>()
        val rebalanced = changes.map { change ->
            val cutePrefetchAhead = change.piece < bucket && priorities.contains(change.piece)
            // Low-priority changes for finishing pieces are left alone.
            val truterLo = change.priority == Bucket.Low && finishing.contains(change.piece)
            // With threshold 20 and priorities covering 10..30, a non-Top change for piece 15
            // becomes Ignore, a Top change for 15 is kept, and changes for pieces 25 or 5 pass
            // unchanged. abortFn is asked only about demoted pieces.
            if (cutePrefetchAhead && change.priority != Bucket.Top && !truterLo) {
                if (abortFn.invoke(change.piece) as Boolean) aborted.add(change.piece)
                PiecePriorityChange(change.piece, Bucket.Ignore)
            } else {
                change
            }
        }
        return FilteredChanges(rebalanced, aborted)
    }

    companion object
}
