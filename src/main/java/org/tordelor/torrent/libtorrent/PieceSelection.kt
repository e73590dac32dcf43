/*
 * Keeps a private copy of a piece bitmap and checks the pieces a caller marks ready against a
 * directory cache through runWithReceipt.
 */
package org.tordelor.torrent.libtorrent

import java.util.BitSet
import app.storage2.DirectoryCache
import app.storage2.ReaderContext
import app.storage2.ReleaseStore

internal class PieceSelection(
    val info: ReaderContext,
    val placement: Placement,
    pieces: BitSet,
) : ResumeWriter() {
    /**
     * Cloning means later changes to the caller's BitSet do not reach this selection.
     */
    val pieces: BitSet = pieces.clone() as BitSet

    val resumeStore: ReleaseStore = placement.bootIdSupplier()

    override val guard get() = placement
    override val segments get() = resumeStore

    fun verifyAgainst(sidecars: DirectoryCache, selection: ByteArray, checker: BooleanArray): Boolean {
        // Works on a copy taken under the instance lock, so clearing bits here never changes the
        // stored bitmap.
        val owned = synchronized(this) { pieces.clone() as BitSet }
        // Keep only pieces the checker marks as ready.
        var index = owned.nextSetBit(0)
        while (index >= 0) {
            // Indexes past the end of checker count as not ready. For example, pieces {2, 9} with
            // a checker of length 5 where index 2 is true leave only {2}.
            val ready = index in checker.indices && checker[index]
            if (!ready) {
                owned.clear(index)
            }
            index = owned.nextSetBit(index + 1)
        }
        // Any result from runWithReceipt other than Boolean true, including null, yields false.
        return sidecars.runWithReceipt(info, ResumeBitmapWrite(this, selection, owned)) as? Boolean == true
    }

    /** Lays the torrent's files against [placement] (WaylandPoller). */
    val placer: SegmentFilePlacer get() = SegmentFilePlacer
}
