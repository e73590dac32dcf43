/*
 * Tracks a TorrentSession's current seek window. transition gives the priority changes from the
 * window before a seek to the new one: unfinished pieces of the new window become Top, pieces of the
 * old window outside it go back to Default unless protected or among the extra pieces.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.BucketKind
import app.cache3.PiecePriorityChange

class SeekTracker {
    @Volatile var enabled: Boolean = false
    @Volatile var current: SeekWindow? = null

    companion object {
        fun transition(
            old: SeekWindow?,
            new: SeekWindow,
            isFinished: (Int) -> Boolean,
            protected: Set<Int>,
            extra: Set<Int>?,
        ): List<PiecePriorityChange> {
            val newRange = new.first..new.last
            val changes = ArrayList<PiecePriorityChange>()
            for (piece in newRange) {
                if (!isFinished(piece)) changes.add(PiecePriorityChange(piece, BucketKind.Top))
            }
            if (old != null) {
                for (piece in old.first..old.last) {
                    if (piece !in newRange && piece !in protected && (extra == null || piece !in extra)) {
                        changes.add(PiecePriorityChange(piece, BucketKind.Default))
                    }
                }
            }
            return changes
        }
    }
}
