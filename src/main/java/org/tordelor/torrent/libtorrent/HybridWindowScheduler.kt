/*
 * Keeps one owner's piece window in line with the current stream target. refreshWindow is the
 * synchronized entry point. It refreshes the ledger and updates the owner's budget through the
 * throttled updateController. It then builds a plan with planWithBudget, whose keep set comes from
 * pendingPieces, and re-plans if a reservation had to be resized. If the target is still current,
 * it clears priorities of wanted pieces outside the window and evicts completed pieces before it.
 * keepFrom, memo and the last* snapshot carry state from one call to the next, so calls must not
 * overlap.
 */
package org.tordelor.torrent.libtorrent

import app.holder.GenericHolder
import app.player.LazyRowContent
import app.cache3.CachePlanner
import app.cache3.BufferPlan
import app.cache3.FileLayout
import app.cache3.PieceBudget
import app.cache3.PieceWindows
import app.cache3.PiecePriorityChange
import app.cache3.BucketKind
import app.cache3.byteOffset
import app.cache3.firstPieceIndex
import app.cache3.lastPieceIndex
import app.cache3.length
import app.cache3.firstPiece
import app.cache3.eagerPieces
import app.cache3.horizonBytes
import app.content.WindowLayouts

/**
 * Keeps the piece window of the current stream target: sizes the owner's
 * byte budget, deprioritizes wanted pieces outside the window and forgets
 * completed pieces behind it.
 */
class HybridWindowScheduler(
    val session: HybridStream,
    val owner: Int,
    val ceiling: LedgerHandle,
    val rateProvider: StatsSupplier,
    val nowMs: () -> Long,
    val probeSource: LazyAccessor?,
    val rateSource: LazyAccessor?,
    val logger: SessionCallback,
    val stateLabel: StringProvider2,
) {
    /**
     * Turns advice, readiness, available bytes and claimed bytes into the budget that
     * updateController writes to the ledger.
     */
    val controller = PieceBudget(session.torrent.layout.pieceLengthBytes.toLong())
    /**
     * Holds the eager-prefix fit decision; planWithBudget only writes it while it is null, so the
     * first decision lasts for this scheduler's lifetime.
     */
    val memo = GenericHolder(14, false)

    /**
     * First piece of the last committed window, or -1 before any commit; it is passed back into
     * computeWindowLayout on the next plan.
     */
    var keepFrom = -1
    /**
     * Union of the retained, deferred and pinned pieces from the last eviction pass.
     */
    var activePieces: Set<Int> = emptySet()

    /** Pieces the reads held at the last eviction pass; the window's keep test never drops them. */
    val pinnedPieces: Set<Int> get() = session.torrent.evictor.pinned

    /**
     * Read without the lock in updateController; a change from lastReady forces a budget update
     * inside the 5 s throttle.
     */
    @Volatile
    var ready = false

    /**
     * Snapshot of the last budget update, compared on each call to decide whether to skip.
     */
    var lastRunMs: Long? = null
    var lastReady = false
    var lastCount = 0

    /**
     * Yields 0 when rateSource is null, returns null or throws.
     */
    fun readRate(): Long =
        runCatching { rateSource?.get()?.bytesRead() }.getOrNull() ?: 0L

    /**
     * Pieces covering each pending read offset (and the cursor) that lie
     * beyond [startPiece]; with a known [rate] each offset is widened by a
     * rate-based span, and the cursor's run reaches at least the target's foot.
     */
    fun pendingPieces(
        t: StreamTarget,
        startPiece: Int,
        rate: Long?,
    ): HashSet<Int> {
        val layout = session.torrent.layout
        val range = t.range
        // The cursor is added to the pending offsets, duplicates are dropped, and each offset is
        // clamped to a valid byte of the file.
        val offsets = (range.pendingOffsets + range.cursor).distinct().map { it.coerceIn(0L, layout.length - 1L) }
        val pieces = HashSet<Int>()
        for (offset in offsets.filter { layout.byteOffset(it) > startPiece }) {
            val first = layout.byteOffset(offset)
            // Four seconds of bytes plus 64 KiB, capped at the bytes left in the file. For
            // example, rate 1,000,000 gives 4,065,536. Without a rate the span is one byte, so
            // only the offset's own piece is added.
            val span = if (rate != null) minOf(rate * 4000L / 1000 + 65536, layout.length - offset) else 1L
            val last = layout.byteOffset(offset + span - 1L)
            val foot = t.foot
            // Only the cursor's run is stretched to foot; if foot is below first, the range
            // first..last is unchanged.
            val floor = if (foot != null && offset == range.cursor) foot else first
            pieces.addAll(first..maxOf(last, floor))
        }
        return pieces
    }

    fun updateController(
        t: StreamTarget,
        consumed: Long,
    ) {
        val elapsedMs = nowMs()
        val countAfter = ceiling.activeOwnerCount()
        val lastRun = lastRunMs
        // at most every 5 s unless readiness or the owner count changed
        if (
            lastRun != null &&
            elapsedMs - lastRun < 5000L &&
            ready == lastReady && countAfter == lastCount
        ) {
            return
        }
        // The snapshot is stored before the budget is computed, so a call that fails after this
        // point still holds off the next one for 5 s.
        lastRunMs = elapsedMs
        lastReady = ready
        lastCount = countAfter

        // A missing or failing probe gives null, which makes claimed null and advised false.
        val probe = runCatching { probeSource?.get() }.getOrNull()
        // For example, 8 MiB reserved plus 2 MiB available minus 3 MiB consumed gives 7 MiB.
        val available = ceiling.reservedBytes(owner) + t.availableBytes - consumed
        val claimed = probe?.bytesRead()?.let { it - ceiling.consumedBytes(owner) }
        // Advice is only used with a resume point and when this owner is the only active one.
        val advised = probe != null && probe.hasAdvice && t.resume != null && countAfter == 1
        ceiling.setBudget(owner, PieceBudget.computeWindow(controller, advised, ready, available, claimed))
    }

    @Synchronized
    fun refreshWindow(
        hasFiles: Boolean,
        peerCount: Int,
        refreshed: StreamTarget?,
    ) {
        // Nothing is changed while hasFiles is true.
        if (hasFiles) return
        val t = refreshed ?: session.currentTarget() ?: return
        // Skips a target with an empty range or one the session no longer treats as current.
        if (!t.range.nonEmpty || !session.isCurrent(t)) return

        ceiling.refresh()
        val usage = ceiling.usage(owner) ?: return
        updateController(t, usage.consumed)

        // Refreshed again because updateController may have just changed the budget, so free bytes
        // must be measured after that change.
        ceiling.refresh()
        ceiling.settle()
        val freeBytes = ceiling.freeBytes() ?: return

        val layout = session.torrent.layout
        val range = t.range
        val startOffset = range.start.coerceIn(0L, layout.length - 1L)
        val startPiece = layout.byteOffset(startOffset)
        val rate = CachePlanner.bytesPerSecond(layout.length, t.duration)
        val resume = t.resume
        val eagerBytes =
            if (resume == null) {
                // Without a resume point, twice the provider's rate is fetched eagerly.
                2 * rateProvider.invoke()
            } else {
                PieceWindows.readAhead(resume.bitrate, layout.length, t.duration, layout.pieceLengthBytes, rateProvider.invoke(), resume.position)
            }
        // With a resume point, the gap from the resume range start is added. For example, 4 MB
        // eager, start 10 MB and resume start 6 MB give 8 MB; without one the result is just
        // eagerBytes.
        val prefixBytes = eagerBytes + startOffset - (if (resume != null) resume.range.start else startOffset)
        val pending = pendingPieces(t, startPiece, rate)
        val keep = t.byFile + pending

        val cursorPiece = layout.byteOffset(range.cursor.coerceIn(0L, layout.length - 1L))
        val foot = t.foot
        // foot is used when the cursor is still in the start piece or foot lies before the cursor
        // piece. For example, with startPiece 5 and cursorPiece 9, foot 7 gives 7 but foot 12
        // gives 5.
        val footPiece = if (foot != null && (cursorPiece == startPiece || foot < cursorPiece)) foot else startPiece

        val pieces = t.pieces
        val budget = ceiling.budget(owner)
        var plan = planWithBudget(rate, budget, layout, startOffset, prefixBytes, footPiece, pieces, pending, startPiece, keep, eagerBytes, freeBytes)

        val reservation = ceiling.reservation(owner)
        val token =
            if (reservation != null) {
                // A reservation without reserved pieces on the target ends the refresh with no
                // changes.
                val reserved = t.reservedPieces ?: return
                val reservedBytes = layout.pieceLengthBytes.toLong() * reserved.size
                // The reservation is resized only when its size differs; the returned token must
                // be released on every path.
                val resized = if (reservation.reservedBytes != reservedBytes) reservation.resize(reservedBytes) else null
                val latestFree = ceiling.freeBytes()
                if (latestFree == null) {
                    // Released as not committed, because no window was applied.
                    if (resized != null) reservation.releaser.release(resized, false)
                    return
                }
                // Re-planned with the free bytes measured after the resize.
                plan = planWithBudget(rate, budget, layout, startOffset, prefixBytes, footPiece, pieces, pending, startPiece, keep, eagerBytes, latestFree)
                resized
            } else {
                null
            }

        var committed = false
        try {
            // the target may have been replaced while the plan was built
            if (session.isCurrent(t)) {
                val end = minOf(plan.windowEnd + plan.eagerPieces, layout.lastPieceIndex)
                // Pieces from start to foot inclusive, or 0 when foot lies before start. For
                // example, start 5 and foot 7 give 3.
                val footSpan = (footPiece - startPiece + 1).coerceAtLeast(0)
                // For example, footSpan 3, four pending pieces and 2 eager pieces with 1 MiB
                // pieces give 9 MiB wanted.
                ceiling.setWanted(owner, (footSpan + pending.size + plan.eagerPieces).toLong() * layout.pieceLengthBytes)

                // Collects wanted pieces that are neither kept nor inside firstPiece..end; these
                // get their priorities cleared.
                val want = HashSet<Int>()
                for (index in layout.firstPieceIndex..layout.lastPieceIndex) {
                    if (!pieces.havePiece(index) && index !in keep) {
                        if (index >= plan.firstPiece && index <= end) continue
                        want.add(index)
                    }
                }
                val torrent = session.torrent
                val lock = torrent.stateLock
                lock.lock()
                try {
                    // Checked again under the lock, because the target can change between the
                    // earlier check and acquiring the lock.
                    if (session.isCurrent(t)) {
                        torrent.applyPriorities("hybridWindow", want.map { PiecePriorityChange(it, BucketKind.Ignore) })
                    }
                } finally {
                    lock.unlock()
                }

                // Completed pieces inside the file, not kept and before the window start are
                // eviction candidates.
                val stale = ArrayList<Int>()
                for (index in pieces.completedPieces()) {
                    if (layout.firstPieceIndex <= index && index <= layout.lastPieceIndex &&
                        index !in keep && index < plan.firstPiece
                    ) {
                        stale.add(index)
                    }
                }
                val evictor = torrent.evictor
                evictor.prepare()
                val cleared =
                    synchronized(evictor) {
                        // evictingTarget is set only for the span of evict and cleared even if
                        // evict throws.
                        torrent.evictingTarget = t
                        try {
                            // The eviction gets the stale list, a check that the target is still
                            // current and a callback that reapplies the target to those pieces.
                            torrent.evictor.evict(stale, { session.isCurrent(t) }, { session.reapply(t, stale) })
                        } finally {
                            torrent.evictingTarget = null
                        }
                    }
                activePieces = (cleared.retained + cleared.deferred + cleared.pinned).toSet()
                keepFrom = plan.firstPiece
                committed = true
                val state = stateLabel.invoke()
                // The state label and cursor piece are appended only when the label provider
                // returns a value.
                val suffix = if (state != null) " $state cursorPiece=$cursorPiece" else null
                logger.invoke(
                    "Hybrid window: owner=$owner keep=${plan.firstPiece}..$end forgotten=${cleared.forgotten.size} peers=$peerCount" +
                        (suffix ?: ""),
                )
            }
        } finally {
            // the resized reservation is released on every exit
            if (token != null) reservation!!.releaser.release(token, committed)
        }
    }

    /**
     * Lays out the window without an eager prefix, then, once the prefix
     * has been found to fit, with a prefix of ten seconds at [rate].
     */
    fun planWithBudget(
        rate: Long?,
        budget: Long,
        layout: FileLayout,
        startOffset: Long,
        prefixBytes: Long,
        footPiece: Int,
        pieces: PieceBitfield,
        pending: HashSet<Int>,
        startPiece: Int,
        keep: Set<Int>,
        eagerBytes: Long,
        freeBytes: Long,
    ): BufferPlan {
        // The first plan always uses a zero eager prefix.
        val firstPlan =
            WindowLayouts.computeWindowLayout(
                freeBytes,
                budget,
                layout,
                startOffset,
                prefixBytes,
                0L,
                rate,
                footPiece,
                LazyRowContent(pieces, pending, startPiece, LinkedHashSet(keep), this).let { kept -> { piece: Int -> kept(piece) as Boolean } },
                keepFrom,
            )
        // whether the prefix fits is decided once and remembered
        if (memo.target == null && rate != null) {
            // Ten seconds of bytes at rate; for example, rate 500,000 gives 5,000,000. The
            // decision rests on this first plan's horizon only.
            memo.target = PieceWindows.isRateBelowThreshold(rate * 10000L / 1000, eagerBytes, firstPlan.horizonBytes, rate)
        }
        // An unset decision counts as not fitting.
        if ((memo.target as Boolean? ?: false) && rate != null) {
            return WindowLayouts.computeWindowLayout(
                freeBytes,
                budget,
                layout,
                startOffset,
                prefixBytes,
                rate * 10000L / 1000,
                rate,
                footPiece,
                LazyRowContent(pieces, pending, startPiece, LinkedHashSet(keep), this).let { kept -> { piece: Int -> kept(piece) as Boolean } },
                keepFrom,
            )
        }
        // Returned when there is no rate or the prefix does not fit.
        return firstPlan
    }
}
