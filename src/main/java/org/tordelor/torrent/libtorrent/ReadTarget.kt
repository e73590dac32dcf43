/*
 * The cache target of a TorrentSession's reads. requestBreak stores a new window here and applies
 * only the difference to the old one: unfinished pieces new to the window become Top, pieces that
 * left it go back to Default unless they are protected or in the cache snapshot.
 */
package org.tordelor.torrent.libtorrent

import model.ReadWindow
import app.cache3.BucketKind
import app.cache3.PiecePriorityChange

class ReadTarget {
    @Volatile var cacheTarget: ReadWindow? = null

    companion object {
        fun transition(
            old: ReadWindow?,
            new: ReadWindow,
            isFinished: (Int) -> Boolean,
            protected: Set<Int>,
            cached: Set<Int>?,
        ): List<PiecePriorityChange> {
            val newRange = new.first..new.last
            val oldRange = if (old != null) old.first..old.last else IntRange.EMPTY
            val changes = ArrayList<PiecePriorityChange>()
            for (piece in newRange) {
                if (piece !in oldRange && !isFinished(piece)) changes.add(PiecePriorityChange(piece, BucketKind.Top))
            }
            for (piece in oldRange) {
                if (piece !in newRange && piece !in protected && (cached == null || piece !in cached)) {
                    changes.add(PiecePriorityChange(piece, BucketKind.Default))
                }
            }
            return changes
        }
    }
}
