/*
 * Lets completed pieces behind a hybrid stream's window go (HybridWindowScheduler's eviction
 * step, run under the evictor's monitor). prepare takes the pieces the reads hold now; a pass then
 * walks the stale pieces in order: a held piece stays pinned, the others are forgotten through the
 * session's hybrid forget (retained when the forget refuses). Once the target is no longer current
 * the rest of the walk is deferred to the next pass, and pieces forgotten for a target that was
 * replaced during the pass are re-applied.
 */
package org.tordelor.torrent.libtorrent

class HybridEvictor(val session: TorrentSession) {
    /** What one pass did with each stale piece. */
    class Result(
        val retained: List<Int>,
        val deferred: List<Int>,
        val pinned: List<Int>,
        val forgotten: List<Int>,
    )

    /** Pieces the reads held when [prepare] last ran. */
    @Volatile
    var pinned: Set<Int> = emptySet()

    fun prepare() {
        pinned = HashSet(session.readingPieces)
    }

    fun evict(stale: List<Int>, stillCurrent: () -> Boolean, reapply: () -> Unit): Result {
        val retained = ArrayList<Int>()
        val deferred = ArrayList<Int>()
        val pinnedNow = ArrayList<Int>()
        val forgotten = ArrayList<Int>()
        for ((index, piece) in stale.withIndex()) {
            if (!stillCurrent()) {
                deferred.addAll(stale.subList(index, stale.size))
                break
            }
            when {
                piece in pinned -> pinnedNow.add(piece)
                session.hybridForget(piece) -> forgotten.add(piece)
                else -> retained.add(piece)
            }
        }
        if (forgotten.isNotEmpty() && !stillCurrent()) reapply()
        return Result(retained, deferred, pinnedNow, forgotten)
    }
}
