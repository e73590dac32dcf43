/*
 * Gives outside code access to a TorrentSession through thin getters and through operations that
 * read or change window, priority and request state under the session's stateLock. takeSnapshot
 * and setBand work as a pair. The stamp stored in savedSnapshot records the generation and the
 * read-state version, and setBand keeps a band on the read window only while that stamp still
 * matches the session. plan takes its input either from a PlanSnapshot made by windowSnapshot or
 * fresh from the session's piece states. All priority changes end in applyPriorities, tagged with
 * a reason string.
 */
package org.tordelor.torrent.libtorrent

import engine.buildPlanRequest
import java.util.ArrayList
import java.util.HashSet
import org.libtorrent4j.swig.libtorrent_ext
import app.cache3.BucketKind as Bucket
import pieces.PiecePlan
import app.cache3.PiecePriorityChange
import app.cache3.PieceRange
import app.cache3.pieces
import pieces.PlanInput
import org.tordelor.torrent.libtorrent.ReadSnapshot
import plans.PlanSnapshot
import stamps.WindowStamp
import streaming.BoundStream
import org.tordelor.torrent.libtorrent.PieceFilter
import streaming.StreamBinding
import streaming.StreamKey
import streaming.UnboundStream
import tracing.Tracing

/**
 * Accessor for [TorrentSession] internals. Reads and writes of shared session
 * state go through the session's state lock.
 */
class SessionAccessor(val session: TorrentSession) {
    /** Read window captured by [takeSnapshot] and checked again by [setBand]. */
    var savedSnapshot: WindowStamp? = null

    val pieceBits get() = session.bitmap
    val engineNode get() = session.engine
    val clock get() = session.clock
    val pieceLayout get() = session.pieceLayout
    val hasPlan get() = session.currentPlan != null
    fun isPieceWanted(piece: Int): Boolean = session.isPieceWanted(piece)

    /** Sets the paused flag of the session state if it changes. */
    fun setPaused(paused: Boolean) {
        // The state is copied only when the flag changes, so the state object stays the same when
        // the flag already matches.
        if (session.engineState.paused != paused) {
            session.engineState = session.engineState.copy(paused = paused)
        }
    }

    /** Sets the speed limit of the session state unless the cache limit flag is set. */
    fun setSpeedLimit(limit: PieceFilter) {
        // While cacheLimitNotHeld is true, the new limit is dropped without notice.
        if (!session.engineState.cacheLimitNotHeld) {
            session.engineState = session.engineState.copy(speedLimit = limit)
        }
    }

    /** Last piece of the session's priority range, if any. */
    val priorityIndex: Int? get() = session.currentPlan?.last

    /** Counts the current piece window by state and captures its coverage. */
    fun windowSnapshot(states: PieceStateMap): PlanSnapshot? {
        val b = session
        // Without a window there is nothing to count, so the result is null rather than an empty
        // snapshot.
        val window = b.pieceWindow ?: return null
        val phase = b.windowPhase()
        val pieces = window.pieces
        val current = b.windowPhase()
        var counts: WindowCounts? = null
        // A withdrawn window gets no counts. Missing is computed only while Filling and is 0
        // otherwise; for example, 10 pieces with 4 complete and 3 pending give missing 3, and the
        // last field, which counts pieces not complete, is 6.
        if (current != WindowPhase.Withdrawn) {
            val complete = pieces.count { states.isComplete(it) }
            val pending = pieces.count { states.isPending(it) }
            val missing = if (current == WindowPhase.Filling) pieces.size - complete - pending else 0
            counts = WindowCounts(missing, complete, pending, pieces.size - complete)
        }
        // Only the coverage is built under the state lock; the counts come from the passed-in
        // states map.
        val lock = b.stateLock
        lock.lock()
        val coverage = try {
            b.buildCoverage(window, states)
        } finally {
            lock.unlock()
        }
        return PlanSnapshot(phase, counts, coverage, states)
    }

    /** Collects engine counters; the last value is the time taken in microseconds. */
    fun engineStats(): EngineStats {
        val started = System.nanoTime()
        val b = session
        val nativeSession = b.engine.memoryPool
        val handle = b.handle
        val counters = nativeSession.heldBytes(handle)
        val total = counters.pinned + counters.total
        val pending = b.pieceStates().pendingCount()
        val first = nativeSession.retiredBytes()
        val second = nativeSession.spilledPieces()
        val handleCount = nativeSession.persistFailures(handle)
        val pointer = nativeSession.acquireHandle()
        val missingBlocks = try {
            libtorrent_ext.memoryPoolHashMissingBlocks(pointer)
        } finally {
            // C sits in the finally block, so it runs after the missing-block query even when that
            // query throws.
            nativeSession.unlockRead()
        }
        // Elapsed nanoseconds are divided by 1000 and cover all the native calls above; for
        // example, 2500000 ns gives 2500.
        val micros = (System.nanoTime() - started) / 1000
        return EngineStats(total, pending, first, second, handleCount, missingBlocks, micros)
    }

    fun lastStatus() = session.status.value

    fun getPeers() = session.completedPieces

    /** Snapshots the read state and remembers the window it was taken for. */
    fun takeSnapshot(): ReadSnapshot {
        val b = session
        val lock = b.stateLock
        lock.lock()
        try {
            val readState = b.readState
            // The version is read under the readState monitor and stored with the generation, so
            // setBand can later tell whether the read state or the session generation moved since
            // this snapshot.
            val version = synchronized(readState) { readState.version }
            val snapshot = b.readState.snapshot()
            val generation = b.generation
            val stamp = WindowStamp()
            stamp.session = b
            stamp.generation = generation
            stamp.version = version
            stamp.window = snapshot
            savedSnapshot = stamp
            return snapshot
        } finally {
            lock.unlock()
        }
    }

    val errorCount: Int get() = session.retryCount.get()

    /**
     * True when nothing is pending. Otherwise retries outstanding handoffs under
     * the session lock and drops requests that expired or belong to an older
     * generation before checking again.
     */
    fun isIdle(): Boolean {
        // Fast path without the lock: not paused, no active requests and no cached state means
        // idle. The same test is repeated under the lock after the clean-up below.
        if (!session.paused && session.activeRequests.isEmpty() && session.cachedState == null) {
            return true
        }
        val b = session
        val lock = b.stateLock
        lock.lock()
        try {
            val cached = b.cachedState
            if (cached != null) {
                val position = cached.position
                // A cached state from the current generation is resubmitted and cleared unless
                // submitHandoff returns -1, so -1 keeps it for a later call. A cached state from
                // an older generation is dropped without being submitted.
                if (cached.generation == b.generation) {
                    val r = b.submitHandoff(position)
                    if (r == null || r != -1) {
                        b.cachedState = null
                    }
                } else {
                    b.cachedState = null
                }
            }
            val iter = b.activeRequests.iterator()
            while (iter.hasNext()) {
                val request = iter.next()
                // A request is kept only while its stream token is current, its deadline has not
                // passed and its generation matches. Each kept request is resubmitted at most
                // once, because shrank is set on any result other than -1.
                val rangeOpen = request.stream.isCurrent(request.token) && System.nanoTime() < request.deadlineNanos
                if (rangeOpen && request.generation == b.generation) {
                    if (!request.shrank) {
                        val r = b.submitHandoff(request.position, request)
                        if (r == null || r != -1) {
                            request.shrank = true
                        }
                    }
                    continue
                }
                b.activeRequests.remove(request)
            }
            // A paused session still reports busy even when no requests are left.
            return !b.paused && b.activeRequests.isEmpty() && b.cachedState == null
        } finally {
            lock.unlock()
        }
    }

    fun setReadAhead(value: Int) {
        session.readAheadPieces = value
        val b = session
        b.applyDesired(b.computeDesired())
    }

    /** Moves the end of the read window and updates the buffered byte count. */
    fun setReadEnd(end: Int) {
        val b = session
        val lock = b.stateLock
        lock.lock()
        try {
            val current = b.bandedWindow
            // With no current window nothing changes, not even the buffered byte count.
            if (current != null) {
                // Buffered bytes are the pieces from the window's first piece to end, floored at
                // zero, times the piece length; for example, first 10, end 14 and length 262144
                // give 1048576, and an end below 10 gives 0.
                val ahead = end - current.first
                b.bufferedBytes.value = (if (ahead < 0) 0 else ahead).toLong() * session.pieceLayout.pieceLengthBytes
                // The window is replaced only when its end actually changes.
                if (end != current.last) {
                    b.applyWindow(current.copy(last = end))
                }
            }
        } finally {
            lock.unlock()
        }
    }

    /** Stores the finishing pieces outside the priority range and lowers the unfinished ones. */
    fun setFinishing(pieces: HashSet<Int>) {
        val b = session
        val lock = b.stateLock
        lock.lock()
        try {
            val kept = HashSet<Int>()
            for (piece in pieces) {
                // Pieces inside the priority range are skipped, so the stored set does not overlap
                // the range as it stood during this call.
                val range = b.currentPlan
                if (range != null && range.contains(piece)) {
                    continue
                }
                kept.add(piece)
            }
            b.finishingPieces = kept
            val tracker = b.completion
            // Only pieces the finish tracker has not finished are lowered to Low; finished ones
            // stay in finishingPieces without a change.
            val unfinished = b.finishingPieces.filter { !tracker.isFinished(it) }
            val changes = unfinished.map { PiecePriorityChange(it, Bucket.Low) }
            b.applyPriorities("keeperFinishing", changes)
        } finally {
            lock.unlock()
        }
    }

    /** Plans the next pieces for the active stream, or null without a window or stream. */
    fun plan(
        plan: PiecePlan,
        protected: Set<Int>,
        limit: Int,
        urgent: Boolean,
        nowNanos: Long,
        snapshot: PlanSnapshot?,
    ): PlanResult? {
        val b = session
        // Both a window and an active stream are required. The window is checked again under the
        // lock, and a null there also returns null.
        if (b.pieceWindow != null) {
            val streamId = b.activeStreamId()
            if (streamId != null) {
                val binding = b.streamBinding(streamId)
                val lock = b.stateLock
                lock.lock()
                try {
                    val window = b.pieceWindow ?: return null
                    // A given snapshot supplies both the states and the coverage, so the plan
                    // matches what windowSnapshot counted; without a snapshot both are computed
                    // now.
                    val states = if (snapshot != null) snapshot.states else b.pieceStates()
                    val layout = b.pieceLayout
                    val startOffset = plan.startOffset
                    val pieceCount = plan.pieceCount
                    val planned = plan.pieces.toSet()
                    // Only protected pieces that the states map tracks are passed on.
                    val tracked = protected.filterTo(HashSet()) { states.isTracked(it) }
                    val coverage = if (snapshot != null) snapshot.coverage else b.buildCoverage(window, states)
                    val input = PlanInput(layout, startOffset, pieceCount, planned, tracked, coverage)
                    val key = StreamKey(b.sessionId, streamId)
                    val bound = binding as? BoundStream
                    // A bound stream only counts while its key and stream are still current.
                    val effective: StreamBinding =
                        if (bound != null && bound.key == b.currentKey() && b.activeStreamId() == streamId) {
                            bound
                        } else {
                            UnboundStream
                        }
                    return window.plan(buildPlanRequest(key, effective, input), input, limit, urgent, states, nowNanos)
                } finally {
                    lock.unlock()
                }
            }
        }
        return null
    }

    /**
     * Applies a priority band. The band is kept on the read window only while the
     * snapshot from [takeSnapshot] is current and still brackets it.
     */
    fun setBand(band: PieceRange?) {
        var applied = band
        val b = session
        val lock = b.stateLock
        lock.lock()
        try {
            val stamp = savedSnapshot
            // The stamp is stale when its session's generation changed or the read-state version
            // moved since takeSnapshot. With no stamp it is not stale, but the band can then never
            // fit below.
            val stale = if (stamp != null) {
                if (stamp.generation == stamp.session.generation) {
                    val readState = stamp.session.readState
                    val version = synchronized(readState) { readState.version }
                    stamp.version != version
                } else {
                    true
                }
            } else {
                false
            }
            val current = b.bandedWindow
            var bandFits = false
            // The band fits only when all of these hold: its last piece equals the window's last,
            // the snapshot start and end lie inside the torrent, the band starts after the piece
            // holding the snapshot end, it starts after the window's first piece, and the snapshot
            // start falls in that first piece.
            if (band != null && !stale && current != null && current.last == band.last && stamp != null) {
                val first = current.first
                val stampSession = stamp.session
                val layout = stampSession.pieceLayout
                val total = layout.fileLengthBytes
                val window = stamp.window
                val end = window.end
                if (0L <= end && end < total) {
                    val start = window.start
                    if (0L <= start && start < total && layout.pieceIndexAt(end) < band.first &&
                        first < band.first && stampSession.pieceLayout.pieceIndexAt(window.start) == first
                    ) {
                        bandFits = true
                    }
                }
            }
            if (!bandFits) {
                applied = null
            }
            // A stale stamp leaves the read window untouched. Otherwise the window's band is
            // replaced only when it differs, which clears an earlier band if this one did not fit.
            if (!stale && current != null) {
                if (current.band != applied) {
                    b.applyWindow(current.copy(band = applied))
                }
            }
            if (band != null) {
                val keptBand = applied
                // Every piece of the requested band goes to Top unless it is complete, finished or
                // inside the kept band; for example, band 5..8 with piece 6 complete and no kept
                // band raises 5, 7 and 8.
                val changes = band.pieces()
                    .filterNot { b.pieceStates().isComplete(it) }
                    .filterNot { keptBand != null && keptBand.contains(it) }
                    .filterNot(b.completion::isFinished)
                    .map { PiecePriorityChange(it, Bucket.Top) }
                    .toList()
                if (b.tracer != null && Tracing.current.get() != null) {
                    // An installed tracer is not usable for the priority plan.
                    throw ClassCastException()
                }
                b.applyPriorities("keeperBand", changes, extraRange = keptBand)
            }
        } finally {
            lock.unlock()
        }
    }
}
