/*
 * Streams one torrent file: each read position gets a planned byte window, which is published as
 * piece priorities and deadlines. The session also registers head/tail prefetch and runs an
 * ordered shutdown. Reads call publishReadWindow under windowLock, which checks the release latch
 * and the ticket, enforces the cache ceiling and budget, and borrows a loan. It then commits the
 * priorities and settles the loan. Close requests go through closeQueueLock, and closeNow flips
 * releaseLatch once, after which window publishing and range activation return early. Most fields
 * are @Volatile because reader threads, close and launched coroutines all touch them.
 */
package org.tordelor.torrent.libtorrent

import api.ByteRangeTarget
import app.torrent2.OwnerPurpose
import api.StreamSession
import app.torrent2.TorrentEngineConfig
import api.TorrentStatus
import events.EventSink
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import nb.LogLevel
import media.SourceBinding
import org.tordelor.common.platform.Platform
import org.libtorrent4j.swig.torrent_handle
import app.cache3.FileLayout
import app.cache3.HeadTailPlan
import planner.PiecePriority
import app.cache3.PieceRange
import planner.PriorityChange
import planner.WindowPlan
import app.cache3.WindowPlanner
import playback.SizingPolicy
import prefetch.prefetchDeadlines
import store.StorageHandle
import store.StorageQuota
import trace.Tracing
import tracking.RangeRecorder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Serves as both the StreamSession and the SessionControl for one file index of the torrent
 * identified by infoHash.
 */
class TorrentSession4 : StreamSession, SessionControl {

    companion object {
        /**
         * Returns the first PiecePriority entry whose level equals the argument; a level that no
         * entry uses falls back to Default instead of failing.
         */
        fun priorityForLevel(level: Int): PiecePriority =
            PiecePriority.entries.firstOrNull { it.level == level } ?: PiecePriority.Default
    }

    /**
     * Consulted by publishReadWindow only while isBudgeted() is true; its ceiling minus
     * budgetUsed() caps the window size.
     */
    @Volatile
    var budget: BudgetAdjuster?

    @Volatile
    var pendingSeek: SeekRequest?

    @Volatile
    var windowBase: Long

    /**
     * Compared against ReadTicket.generation; a ticket from any other generation makes
     * publishReadWindow return null.
     */
    @Volatile
    var generation: Long

    /**
     * Set true each time publishReadWindow returns -1, and cleared once a loan is granted and
     * publishing begins.
     */
    @Volatile
    var windowStalled: Boolean

    /**
     * Set only after registerPrefetch has applied head/tail priorities and deadlines, just before
     * refreshDeadlines runs.
     */
    @Volatile
    var prefetchRegistered: Boolean

    /**
     * Latches on the first published window for a Playback owner, so onPlaybackStarted runs at
     * most once.
     */
    @Volatile
    var playbackStarted: Boolean

    /**
     * Rechecked under windowLock in tryActivate, so a stopped session never activates a range.
     */
    @Volatile
    var stopped: Boolean

    var requestTable: RequestTable

    @Volatile
    var metadataReady: Boolean

    /**
     * bytesUntilHandoff measures from the end of this range; while it is null no handoff distance
     * is reported.
     */
    @Volatile
    var lastReadRange: LongRange?

    @Volatile
    var storageHandle: StorageHandle?

    @Volatile
    var firstPieceSeen: Boolean

    var lastProgressAt: Long

    @Volatile
    var lastActivityAt: Long

    var previousClose: CompletableJob?

    @Volatile
    var errorReported: Boolean

    var pieceWatcher: PieceWatcher?

    @Volatile
    var downloadedBytes: Long

    /**
     * Released by releaseCache with poolPieces while nextEpisodeLock is held.
     */
    @Volatile
    var piecePool: PiecePool?

    var handedOff: Boolean

    var lastStatusAt: Long

    /**
     * Passed to windowPlanner.plan as the previous window, and replaced only after a window's
     * priorities and deadlines are applied.
     */
    @Volatile
    var publishedRange: PieceRange?

    @Volatile
    var readOrigin: Long

    var lastError: String?

    var resumed: Boolean

    @Volatile
    var connectedPeers: Int

    @Volatile
    var previousHeadTailPlan: HeadTailPlan?

    @Volatile
    var detached: Boolean

    @Volatile
    var paused: Boolean

    /**
     * Last read position whose piece lay in neither the head nor the tail range of headTailPlan.
     */
    @Volatile
    var lastOffPlanPosition: Long

    val h: ae.w_2
    val registry: SessionRegistry
    val config: TorrentEngineConfig
    val infoHash: String
    val sessionId: Int
    val ownerId: Int
    val tracker: RequestTracker?
    val layout: FileLayout
    val storageQuota: StorageQuota
    val fileIndex: Int
    val readinessGate: ReadinessGate
    val scope: CoroutineScope
    val peerStats: PeerStats
    var statusTicker: StatusTicker?
    val listenerHub: ListenerHub?
    val persistent: Boolean
    val listener: SessionListener?
    val closeLock: Any
    /**
     * Held by requestClose so that reading previousClose and starting or queuing a close happen as
     * one step.
     */
    val closeQueueLock: Any
    /**
     * Completed with Failed when closeNow throws after it has claimed the release latch.
     */
    val closeResult: CompletableDeferred<CloseResult>
    val sessionScope: CoroutineScope
    val tracer: Tracer?

    @Volatile
    var headTailPlan: HeadTailPlan

    val windowPlanner: WindowPlanner
    val finishedPieces: PieceBitmap
    val rangeCounter: RangeBitCounter
    /**
     * Flipped once by closeNow; after that, publishReadWindow returns null and tryActivate returns
     * false.
     */
    val releaseLatch: ReleaseLatch
    val peerEvictor: PeerEvictor?
    val windowLock: ReentrantLock
    val sizingPolicy: SizingPolicy

    @Volatile
    var purpose: OwnerPurpose

    val rangeRecorder: RangeRecorder
    /**
     * Held by releaseCache; checkNotUnderNextEpisodeLock rejects native calls made while the
     * current thread holds it.
     */
    val nextEpisodeLock: Any
    val activeReads: AtomicInteger
    val listeners: CopyOnWriteArrayList<Any?>
    val fileLocator: FileLocator
    val progressReporter: ProgressReporter
    val prefixProber: PrefixProber
    val sourceBinding: SourceBinding
    val pieceContext: PieceContext?
    val summary: TorrentSummary
    val eventSink: EventSink
    val status: StateFlow<TorrentStatus>
    val displayName: String
    val totalSize: Long

    @Volatile
    var engineState: EngineState

    val decoder: androidx.media3.decoder.ffmpeg.d_2
    val finishedLedger: FinishedLedger

    /**
     * Counted both in publishReadWindow's over-ceiling check and in isNearWindowEnd's protected
     * byte span.
     */
    @Volatile
    var protectedPieces: Set<Int>

    @Volatile
    var readaheadPieces: Int

    val sequence: SequenceTracker
    val started: AtomicBoolean
    /**
     * Incremented during close under commandLock together with lastCommand being set to "close".
     */
    val commandEpoch: AtomicLong
    val commandLock: Any

    @Volatile
    var lastCommand: String?

    val traceHook: Lazy<Any?>
    val alertSource: ae.i_2
    val startupGate: StartupGate
    val statsHolder: Lazy<Any?>
    val prefixBuffer: PrefixBuffer
    /**
     * A ticket is honored by publishReadWindow only while it is still a member of this set.
     */
    val liveTickets: ConcurrentHashMap.KeySetView<ReadTicket, Boolean>
    /**
     * Ends true after close only when handOffCache produced a handoff; it is reset to false if
     * close throws.
     */
    val cacheHandedOff: AtomicBoolean

    // Plans and publishes the read window for a position; -1 when the window is refused,
    // null when the session is released or the ticket is stale, else the latest unfinished deadline.
    fun publishReadWindow(position: Long, ticket: ReadTicket? = null): Int? {
        // All planning and publishing runs under windowLock, so activation and other window
        // publications cannot interleave with these priority updates.
        return windowLock.withLock {
            if (releaseLatch.isReleased()) {
                return null
            }
            // A ticket counts only if its generation matches, it is still in liveTickets, its
            // owner accepts its token and System.nanoTime() is before its expiry; any failure
            // returns null without touching priorities.
            if (ticket != null && !(ticket.generation == generation && liveTickets.contains(ticket)
                        && ticket.owner.accepts(ticket.token) && System.nanoTime() < ticket.expiresAtNanos)
            ) {
                return null
            }
            // The ceiling is ignored while recording; with no tracker or no cache it is null and
            // both ceiling checks are skipped.
            val ceiling: Long? = tracker?.takeUnless { isRecording() }?.cache?.ceiling()
            // A ceiling smaller than one piece cannot hold even the piece at position. For
            // example, a 4 MiB piece length with a 1 MiB ceiling yields -1.
            if (ceiling != null && ceiling < layout.pieceLength) {
                traceReadWindow("ceiling-below-piece", position, ceiling = ceiling)
                windowStalled = true
                return -1
            }
            val windowBytes = if (tracker != null) tracker.limits.windowBytes else config.defaultWindowBytes
            // The remaining budget is clamped to at least one byte so an exhausted budget still
            // gives a positive limit; ceiling 100 with 150 used gives 1.
            val remainingBudget: Long? = budget?.takeIf { isBudgeted() }?.let {
                (it.ceiling - budgetUsed()).coerceAtLeast(1L)
            }
            val sizingRule = sizingPolicy.rule as Set<*>?
            if (ceiling != null) {
                sizingRule!!
            }
            // Offsets before readOrigin count as 0. The size limit is the smaller of windowBytes
            // and the remaining budget, so 8 MiB with 3 MiB of budget left plans 3 MiB.
            val window = windowPlanner.plan(
                layout,
                position,
                (position - readOrigin).coerceAtLeast(0L),
                protectedPieces,
                publishedRange,
                finishedPieces::isFinished,
                minOf(windowBytes, minOf(remainingBudget ?: windowBytes, windowBytes))
            )
            if (ceiling != null) {
                val cache = tracker!!.cache!!
                // totalBytes is read under the cache's own monitor.
                val total = checkNotNull(synchronized(cache) { cache.totalBytes() })
                // Only once the cache already exceeds its ceiling are the protected pieces and
                // window pieces summed as a set, each counted as a full piece. For example, five
                // distinct 4 MiB pieces give 20 MiB, which is refused against a 16 MiB ceiling.
                if (ceiling < total.toLong()) {
                    val pieces = protectedPieces + window.range.pieces()
                    sizingPolicy.rule as Set<*>
                    val protectedBytes = pieces.size.toLong() * layout.pieceLength
                    if (protectedBytes > ceiling) {
                        traceReadWindow("protected-pieces-over-ceiling", position, window, ceiling, protectedBytes)
                        windowStalled = true
                        return -1
                    }
                }
            }
            val startPiece = layout.pieceAt(position)
            // With a pinned target from the last window, which is used only when pieceContext
            // exists, the target is the larger of window end and pinned piece, capped at the last
            // piece. For example, end 40, pinned 55 and last 50 gives 50.
            val target: Int? = if (prefixProber.enabled) {
                val endPiece = window.range.last
                val base = windowBase
                val pieceLength = layout.pieceLength
                val lastPiece = layout.lastPiece()
                val pinned = if (pieceContext != null) prefixProber.lastWindow?.target else null
                if (pinned == null) {
                    PrefixProber.targetPiece(startPiece, endPiece, pieceLength, lastPiece, base)
                } else {
                    val widest = maxOf(endPiece, pinned)
                    if (widest <= lastPiece) widest else lastPiece
                }
            } else {
                null
            }
            // The loan covers this window and target; a refusal stalls the window before any
            // priority changes are made.
            val loan = requestLoan(window, target)
            if (loan === LoanRefused) {
                traceReadWindow("loan-refused", position, window, ceiling, target = target)
                windowStalled = true
                return -1
            }
            // The finally block settles a granted loan with this flag, so a throw while applying
            // priorities or deadlines settles it as uncommitted.
            var committed = false
            try {
                windowStalled = false
                var offPlan = lastOffPlanPosition
                val headTail = headTailPlan
                val piece = layout.pieceAt(position)
                // Remember the last read that fell outside the head/tail plan.
                if (!headTail.head.contains(piece)) {
                    val tail = headTail.tail
                    if (tail == null || !tail.contains(piece)) {
                        offPlan = position
                    }
                }
                lastOffPlanPosition = offPlan
                applyReadahead(readaheadPieces)
                if (isRecording()) {
                    rangeRecorder.record(window.range)
                }
                // Priorities are applied before deadlines are set for the window's pieces.
                applyPriorities("readWindow", window.priorities)
                for (deadline in window.deadlines) {
                    setPieceDeadline(deadline.piece, deadline.deadline, null)
                }
                // Stored only after priorities and deadlines succeed; the next plan call reads it.
                publishedRange = window.range
                if (target != null) {
                    recordWindow(ReadWindow(startPiece, window.range.last, target, null))
                }
                if (!playbackStarted && purpose == OwnerPurpose.Playback) {
                    playbackStarted = true
                    onPlaybackStarted(window.range)
                }
                committed = true
                traceReadWindow("published", position, window, ceiling, target = target)
            } finally {
                (loan as? GrantedLoan)?.let { (it.source.pool as LoanPool).settle(it.handle, committed) }
            }
            // Returns the largest deadline among window pieces not yet finished, or null when none
            // remain. For example, deadlines 100 and 200, with the 200 piece finished, return 100.
            window.deadlines.asSequence()
                .filter { !finishedPieces.isFinished(it.piece) }
                .maxOfOrNull { it.deadline }
        }
    }

    /**
     * Throws IllegalStateException when the calling thread holds nextEpisodeLock.
     */
    private fun checkNotUnderNextEpisodeLock() {
        if (Thread.holdsLock(nextEpisodeLock)) {
            throw IllegalStateException("native call under next episode control lock")
        }
    }

    /**
     * Cheap checks run first (range inside the file's pieces, not detached, h.m()). Then come
     * metadata state "done", verifyFiles, canActivate and the readiness wait. Because that wait
     * suspends, release, detach, stop and h.m() are checked again under windowLock before
     * activateRange.
     */
    private suspend fun tryActivate(range: PieceRange): Boolean {
        if (range.first < layout.firstPiece() || range.last > layout.lastPiece() || detached || !h.m()) {
            return false
        }
        if (probeMetadata().state != "done") {
            return false
        }
        if (!verifyFiles() || !canActivate()) {
            return false
        }
        if (!readinessGate.await()) {
            return false
        }
        return windowLock.withLock {
            if (!releaseLatch.isReleased() && !detached && !stopped && h.m()) activateRange(range) else false
        }
    }

    private fun traceReadWindow(
        event: String,
        position: Long,
        window: WindowPlan? = null,
        ceiling: Long?,
        protectedBytes: Long? = null,
        target: Int? = null
    ) {
        if (tracer != null) {
            if (Tracing.sink.get() != null) {
                throw ClassCastException()
            }
            return
        }
    }

    /**
     * Gives the bytes from just past lastReadRange to the handoff target's endOffset, only when
     * both endOffset and anchorOffset exist and the last read starts in the anchor's piece. For
     * example, range 1000..1999 with end 5000 gives 3000, and reads past the end give 0.
     */
    override fun bytesUntilHandoff(): Long? {
        val range = lastReadRange ?: return null
        val target = engineState.handoff?.target as? ByteRangeTarget ?: return null
        val end = target.endOffset
        if (end != null) {
            val anchor = target.anchorOffset
            if (anchor != null) {
                if (layout.pieceAt(range.first) != layout.pieceAt(anchor)) {
                    return null
                }
                return (end - (range.last + 1L)).coerceAtLeast(0L)
            }
        }
        return null
    }

    /**
     * With no earlier close pending, closeNow runs on the calling thread; otherwise it is launched
     * on scope and the caller returns immediately.
     */
    fun requestClose(job: CompletableJob, deleteData: Boolean, force: Boolean) {
        synchronized(closeQueueLock) {
            val previous = previousClose
            if (previous == null) {
                closeNow(job, deleteData, force)
                return
            }
            // Close again only after the earlier close has finished.
            scope.launch {
                previous.join()
                closeNow(job, deleteData, force)
            }
        }
    }

    /**
     * Persistent download sessions skip prefetch. Otherwise head/tail pieces are protected, each
     * prefetch deadline piece is raised to Top, its deadline is set, and refreshDeadlines runs
     * after the flag is set.
     */
    fun registerPrefetch() {
        if (persistent && purpose == OwnerPurpose.Download) {
            return
        }
        protectPieces(headTailPlan.pieces())
        val deadlines = prefetchDeadlines(headTailPlan, layout, config.headPrefetch, config.tailPrefetch)
        val changes = deadlines.map { PriorityChange(it.piece, PiecePriority.Top) }
        applyPriorities("registerPrefetch", changes)
        for (deadline in deadlines) {
            setPieceDeadline(deadline.piece, deadline.deadline, null)
        }
        prefetchRegistered = true
        refreshDeadlines()
    }

    /**
     * True only when a last window exists, its target is before the file's last piece, and
     * position is within margin of windowBase plus the protected span. For example, base 0, five
     * protected 1 MiB pieces and a 512 KiB margin give true from 4.5 MiB.
     */
    fun isNearWindowEnd(position: Long, margin: Long): Boolean {
        val window = prefixProber.lastWindow
        if (window != null) {
            val base = windowBase
            val pieceLength = layout.pieceLength
            val lastPiece = layout.lastPiece()
            val target = PrefixProber.targetPiece(window.startPiece, window.endPiece, pieceLength, lastPiece, base)
            val start = windowBase
            val protectedBytes = protectedPieces.size.toLong() * layout.pieceLength
            if (target < layout.lastPiece() && position >= start + protectedBytes - margin) {
                return true
            }
        }
        return false
    }

    /**
     * Under nextEpisodeLock, returns pooled pieces and drops this owner's share of the tracker
     * cache.
     */
    override fun releaseCache(reason: String) {
        synchronized(nextEpisodeLock) {
            piecePool?.release(reason, ::poolPieces)
            tracker?.cache?.releaseOwner(ownerId, null)
        }
    }

    /**
     * Only the caller that flips the latch, under closeLock and the latch's own lock, proceeds;
     * signalAll wakes waiters on the released signal. Any later call just completes its job.
     */
    fun closeNow(job: CompletableJob, deleteData: Boolean, force: Boolean) {
        val firstClose = synchronized(closeLock) {
            val latch = releaseLatch
            latch.lock.withLock {
                if (latch.released) {
                    false
                } else {
                    latch.released = true
                    latch.releasedSignal.signalAll()
                    true
                }
            }
        }
        if (!firstClose) {
            job.complete()
            return
        }
        val listener = listener
        if (listener != null) {
            listenerHub?.remove(listener)
        }
        if (tracer != null) {
            if (Tracing.sink.get() != null) {
                throw ClassCastException()
            }
        }
        if (traceHook.value != null) {
            throw ClassCastException()
        }
        try {
            // Marks the sequence closed and bumps its epoch under its monitor, then calls
            // endSequence outside the lock only if it had been active.
            val wasActive = synchronized(sequence) {
                sequence.closed = true
                sequence.epoch += 1L
                val active = sequence.active
                sequence.active = false
                active
            }
            if (wasActive) {
                endSequence("closed")
            }
            val now = Platform.current().currentTimeMillis()
            val ledger = synchronized(finishedLedger) { finishedLedger.describe(now) }
            val message = "Finished ledger at close: " + ledger + " numPeers=" + status.value.numPeers +
                " infoHash=" + infoHash
            Platform.current().log(LogLevel.Info, "TorrentSession", message, null)
            registry.unregister(infoHash, this)
            sessionScope.cancel(null)
            synchronized(commandLock) {
                lastCommand = "close"
                commandEpoch.incrementAndGet()
            }
            runCatching { peerEvictor?.stop(false) }
            statusTicker?.stop()
            // The cache is kept when budgeted and not yet handed off. A non-persistent session
            // with a tracker otherwise hands its cache off, and drops its pieces when no handoff
            // results; persistent sessions keep them.
            val keepCache = isBudgeted() && !handedOff
            val tracker = tracker
            val handoff = if (tracker != null && !keepCache && !persistent) handOffCache(tracker, job) else null
            if (handoff == null && !persistent) {
                dropPieces()
            }
            // Each step on h is wrapped separately and rechecks h.m(), so one failure does not
            // skip the rest: resume data is saved first, then h.u, then pause.
            runCatching {
                if (h.m()) {
                    saveResumeData()
                }
            }
            runCatching {
                if (h.m()) {
                    h.u(ae.v_2.f)
                }
            }
            runCatching {
                if (h.m()) {
                    (h.h as torrent_handle).pause()
                }
            }
            cacheHandedOff.set(handoff != null)
            // The closing work runs in a coroutine; invokeOnCompletion passes the shared
            // closeState and job to onCloseCompleted whether that coroutine completes normally or
            // fails.
            val closeState = kotlin.jvm.internal.s_2(0)
            scope.launch { finishClose(deleteData, force, keepCache, handoff, closeState) }
                .invokeOnCompletion { onCloseCompleted(closeState, job) }
        } catch (e: Throwable) {
            cacheHandedOff.set(false)
            abortClose()
            closeResult.complete(CloseResult.Failed)
            job.complete()
            throw e
        }
    }
}
