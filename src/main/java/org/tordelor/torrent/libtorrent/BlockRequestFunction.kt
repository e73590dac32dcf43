/*
 * Plans a piece scan for a requested position. It marks the shared flag, works out free cache
 * bytes from the window controller's budget, and sizes the read-ahead through the selector,
 * request function and rate gate. It then scans with either a plain last-piece bound or, when
 * piece counts are known, a predicate that also caps downloading bytes.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.BufferPlan
import app.cache3.FileLayout
import functions.DoubleFn
import kotlin.jvm.internal.Ref
import app.player.DispatchBiFunction
import scheduler.scan
import scheduler.DoIndex
import scheduler.ScanPredicate
import app.pieces.PieceBitmaps

class BlockRequestFunction(
    val flag: Ref.BooleanRef,
    val subject: PieceWindowController,
    val requestFn: PieceRequestFunction,
    val selector: PieceSelector,
    val limit: Long?,
    val budgetBytes: Long,
    val counts: PieceCounts?,
    val pieceLength: Long,
    val layout: FileLayout,
    val dispatcher: DispatchBiFunction,
    val piece: PieceBitmaps,
) : (Long) -> Any? {

    override fun invoke(p1: Long): Any? {
        this.flag.element = true
        val budget = this.subject.budget
        var remaining = budget.capBytes - budget.permanentHeadroomBytes
        // Headroom larger than the cap leaves nothing; for example, a 64 MiB cap with 80 MiB
        // headroom gives 0, never a negative budget.
        if (remaining < 0L) remaining = 0L
        val selected = this.selector.select(p1)
        val aheadBytes = (this.requestFn.invoke(0L, selected) as BufferPlan).aheadBytes
        val ahead = this.subject.rateGated(this.budgetBytes, aheadBytes, this.limit)
        val status = planAtOffset(this.requestFn, ahead, this.selector)
        return if (this.counts == null) {
            scan(remaining, this.pieceLength, DoIndex(status, 10, this.layout.lastPieceIndex()))
        } else {
            // With 4 MiB pieces and 3 pieces downloading, cap is 12 MiB.
            val cap = this.pieceLength * this.counts.downloading
            scan(remaining, this.pieceLength, ScanPredicate(
                status,
                this.layout.lastPieceIndex(),
                DoubleFn(this.dispatcher, 27, this.piece),
                cap,
                1,
            ))
        }
    }
}
