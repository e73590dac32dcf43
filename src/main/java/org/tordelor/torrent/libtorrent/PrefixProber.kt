/*
 * Grows a piece plan over the head of a media file until BoxParser can read its index. Each round
 * asks onProbe for bytes up to a limit and parses what is available. The result decides whether to
 * fit the plan to the parsed index, widen it to the requested byte count, or give up. Plan changes
 * are reported through onAdvance, onExtend and onCancel, and a parser hint may reshape the plan
 * again afterwards. Every exit except cancellation calls onCommand, onComplete and onFail in that
 * order and returns a ProbeOutcome.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.CancellationException
import app.cache3.BoxParser
import app.cache3.FileLayout
import app.cache3.PayloadReader as HeadProbe
import app.cache3.HeadTailPlan
import app.cache3.NoHint
import app.cache3.PieceRange
import app.cache3.PollObserver as PlanHint
import app.cache3.NeedMore as ProbeNeedsBytes
import app.cache3.Resolved as ProbeParsed
import app.cache3.ProbeUnknown
import app.cache3.WindowPlanner
import app.cache3.pieceLength
import app.cache3.pieces
import org.tordelor.torrent.libtorrent.PlanOutcome as ProbeOutcome

class PrefixProber(
    private val reader: WindowPlanner,
    private val layout: FileLayout,
    private val headCapBytes: Long,
) {
    private val probe: (PrefixReader, Long, Long) -> HeadProbe = BoxParser::probe

    /**
     * Bounds the rounds; a ProbeNeedsBytes result on the eighth round ends the loop with gaveUp
     * set.
     */
    private val maxProbes = 8

    suspend fun probeLayout(
        plan: HeadTailPlan,
        onProbe: suspend (Long) -> Long,
        onFail: suspend (PieceRange) -> Unit,
        retries: PrefixReader,
        onAdvance: (HeadTailPlan) -> Unit,
        onExtend: (HeadTailPlan) -> Unit,
        onCancel: (HeadTailPlan) -> Unit,
        onCommand: (HeadTailPlan) -> Unit,
        onComplete: (ProbeOutcome) -> Unit,
    ): ProbeOutcome {
        var current = plan
        // First read reaches the end of the plan's first piece, capped at the file size.
        var limit = minOf(layout.pieceStart(plan.range.first) + layout.pieceLength, layout.fileSize)
        var probed: HeadProbe = ProbeUnknown
        var attempts = 0
        try {
            while (true) {
                attempts++
                val available = onProbe(limit)
                probed = probe(retries, available, layout.fileSize)
                var hint: PlanHint = NoHint
                val next: HeadTailPlan
                val gaveUp: Boolean
                val finished: Boolean
                when (val result = probed) {
                    is ProbeParsed -> {
                        hint = result.tail
                        val fitted = reader.applyIndex(current, layout, result.preRollBytes)
                        // A parsed index is kept only if the fitted plan spans at most
                        // headCapBytes; otherwise the old plan stays and the outcome is marked as
                        // given up.
                        if (fitted.byteLength(layout) <= headCapBytes) {
                            next = fitted
                            gaveUp = false
                        } else {
                            next = current
                            gaveUp = true
                        }
                        finished = true
                    }
                    is ProbeUnknown -> {
                        next = current
                        gaveUp = true
                        finished = true
                    }
                    else -> {
                        val needed = (result as ProbeNeedsBytes).availableBytesRequired
                        // Read further only while it grows the prefix within the probe and size limits.
                        if (needed > available && attempts < maxProbes && needed <= headCapBytes) {
                            next = reader.coverTo(current, layout, needed)
                            limit = needed
                            gaveUp = false
                            finished = false
                        } else {
                            next = current
                            gaveUp = true
                            finished = true
                        }
                    }
                }
                // Compared by reference, so callbacks fire only when a different plan object comes
                // back; a plan whose last piece moved lower goes to onExtend, otherwise onAdvance.
                if (next !== current) {
                    val previous = current
                    current = next
                    if (next.range.last < previous.range.last) onExtend(next) else onAdvance(next)
                }
                // The hint is NoHint unless this round parsed an index. If the hinted plan keeps
                // every previous piece, onCancel is called; otherwise onExtend is called.
                val hinted = reader.applyHint(current, layout, hint)
                if (hinted !== current) {
                    val previous = current
                    current = hinted
                    if (hinted.pieces().containsAll(previous.pieces())) onCancel(hinted) else onExtend(hinted)
                }
                if (finished) {
                    val outcome = ProbeOutcome(current, probed, attempts, gaveUp, null)
                    onCommand(current)
                    onComplete(outcome)
                    onFail(current.range)
                    return outcome
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val outcome = ProbeOutcome(current, probed, attempts, true, e)
            onCommand(current)
            onComplete(outcome)
            onFail(current.range)
            return outcome
        }
    }

    /** Whether windows aim at a target piece past their end (the prefix is probed in steps). */
    @Volatile
    var enabled: Boolean = true

    /** The last published window with its target; the next window does not aim below it. */
    @Volatile
    var lastWindow: model.ReadWindow? = null

    companion object {
        /**
         * The piece a window from [startPiece] to [endPiece] aims for: as many pieces again counted
         * from the piece at [base], never before [endPiece] and never past [lastPiece].
         */
        fun targetPiece(startPiece: Int, endPiece: Int, pieceLength: Number, lastPiece: Int, base: Long): Int {
            val basePiece = (base / pieceLength.toLong()).toInt()
            val target = maxOf(endPiece, basePiece + (endPiece - startPiece + 1))
            return minOf(target, lastPiece)
        }
    }
}
