/*
 * Tracks a TorrentSession's current seek window. transition gives the priority changes seekTo
 * submits for it: every unfinished piece of the window and of the additional pieces becomes Top,
 * except pieces already protected or among the seek's extra pieces, which keep their priority.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.BucketKind
import app.cache3.PiecePriorityChange

class SeekTracker {
    @Volatile var enabled: Boolean = false
    @Volatile var current: SeekWindow? = null

    companion object {
        fun transition(
            additional: SeekWindow?,
            window: SeekWindow,
            isFinished: (Int) -> Boolean,
            protected: Set<Int>,
            extra: Set<Int>?,
        ): List<PiecePriorityChange> {
            val pieces = LinkedHashSet<Int>()
            pieces.addAll(window.first..window.last)
            if (additional != null) pieces.addAll(additional.first..additional.last)
            return pieces
                .filter { !isFinished(it) && it !in protected && (extra == null || it !in extra) }
                .map { PiecePriorityChange(it, BucketKind.Top) }
        }
    }
}
