/*
 * Wraps a native torrent handle for one streaming or download session, keeping piece priorities,
 * piece deadlines, cache room and a read window in step with the reader. Most changes to piece
 * state run under `lock`, and some also take `handleGuard.mutex`, `deadlineLock` or the monitors
 * of the deadline map, bookkeeper and tracker, in that nesting order. Prefetch raises missing
 * pieces to top priority and then gives them deadlines. Forgetting a piece drops its priority and
 * clears its deadline and bookkeeping, while restoring a piece puts its earlier priority back.
 * Room is made by planning against the cache limit and then reserving bytes in the cache store.
 */
package org.tordelor.torrent.libtorrent

import cache.CacheEntry
import cache.CacheStore
import deadlines.DeadlineMap
import diag.SessionMetrics
import handles.HandleSettings
import handles.TorrentHandleRef
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.max
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import nb.LogLevel
import org.tordelor.common.platform.Platform
import app.cache3.FileLayout
import pieces.PiecePriority
import app.cache3.PiecePriorityChange
import app.cache3.PieceRange
import pieces.PieceState
import pieces.ResetStats
import planning.selectMissingPieces
import policy.PolicyOverrides
import policy.StreamPolicy
import app.torrent2.OwnerPurpose
import session.SessionOptions
import session.SessionStatus
import session.TorrentSession
import telemetry.Telemetry
import tracking.PieceBookkeeper

class TorrentSession4 : TorrentSession, TorrentListener {

    companion object

    @Volatile var pendingRequest: PendingRequest? = null
    @Volatile var readPosition: Long = 0L
    @Volatile var resetCount: Long = 0L
    var windowAge: Long = 0L
    @Volatile var streamState: StreamState? = null
    var readerCount: Int = 0
    @Volatile var idle: Boolean = false
    @Volatile var watchJob: kotlinx.coroutines.Job? = null
    @Volatile var status: SessionStatus? = null
    var downloadRange: PieceRange? = null
    var deadlineTracker: DeadlineTracker? = null
    @Volatile var activeSpan: kotlin.ranges.LongRange? = null
    @Volatile var cacheEntry: CacheEntry? = null
    @Volatile var finished: Boolean = false
    var lastTick: Long = 0L
    @Volatile var downloadedBytes: Long = 0L
    var scope: kotlinx.coroutines.CompletableJob? = null
    @Volatile var stopped: Boolean = false
    var priorityPlan: PriorityPlan? = null
    @Volatile var uploadedBytes: Long = 0L
    @Volatile var bufferStatus: BufferStatus? = null
    var lastResumeSave: Long = 0L
    @Volatile var wantedRange: PieceRange? = null
    @Volatile var lastProgressAt: Long = 0L
    var savePath: String? = null
    @Volatile var displaced: Boolean = false
    @Volatile var lastActivityAt: Long = 0L
    val handle: TorrentHandleRef
    val resumeSaver: ResumeSaver
    val cacheStore: CacheStore
    val options: SessionOptions
    val infoHash: String
    val sessionId: Int
    val pieceLayout: FileLayout
    val source: TorrentSource
    val downloadDir: File?
    val policy: StreamPolicy
    val handleSettings: HandleSettings
    val notifier: Notifier
    val callback: Function1<*, *>
    val stateHolder: f0.v_2
    val pieceTracker: PieceTracker?
    val onConfirmed: () -> Unit
    val hooks: SessionHooks
    val progressCallback: Function1<*, *>
    val stateCallback: Function1<*, *>
    val closeCallback: Function1<*, *>
    val eventSink: Function2<Any?, Any?, Any?>
    val asyncPlanning: Boolean
    val deadlineMetrics: DeadlineMetrics?
    @Volatile lateinit var pieceState: PieceState
    val finishedPieces: FinishedPieces
    val availablePieces: ConcurrentHashMap.KeySetView<Int, Boolean>
    val deadlinePieces: ConcurrentHashMap.KeySetView<Int, Boolean>
    /**
     * Held by resetPieceDeadline so that deadlinePieces, deadlineMap, the tracker deadlines and
     * the metric samples are cleared together for one piece.
     */
    val deadlineLock: Any
    val deadlineMap: DeadlineMap
    val overrides: PolicyOverrides
    val closeGate: CloseGate
    val lock: ReentrantLock
    val metrics: SessionMetrics
    val handleGuard: HandleGuard
    @Volatile lateinit var purpose: OwnerPurpose
    val sessionState: SessionState
    val releaseLog: ReleaseLog
    val pendingPieces: HashSet<Int>
    val counters: SessionCounters
    val eventQueue: EventQueue
    val windowController: WindowController
    val pieceBookkeeper: PieceBookkeeper
    val planner: AllocationPlanner
    val lazyState: Lazy<*>
    val closing: AtomicBoolean
    val bandwidth: BandwidthLimiter
    val reconnect: ReconnectState
    val initialLease: m4.e_2
    val progressTracker: ProgressTracker
    val logThrottle: LogThrottle
    val ready: StateFlow<Boolean>
    val displayName: String
    val createdAt: Long
    val speed: SpeedMeter
    @Volatile lateinit var selectedPieces: Set<Int>
    val pendingReads: PendingReads
    @Volatile var lastError: Any? = null
    var lastFlushAt: Long = 0L
    val lazyHandles: Lazy<*>
    val resetStats: ResetStats
    @Volatile var lastRoomAt: Long = 0L
    val startedAt: Long

    /**
     * Always returns 0L, whether or not the journal is confirmed; a failure is only reported
     * through reportSegmentReleaseFailure. onConfirmed runs only when the journal is confirmed and
     * notify is true. Throws IllegalStateException when pieceTracker is null.
     */
    suspend fun confirmJournal(cell: SegmentReleaseCell, notify: Boolean): Long {
        val tracker = checkNotNull(pieceTracker)
        val key = tracker.entry.key
        val name = cell.segment.id
        val confirmed = cacheStore.isJournalConfirmed(name, key, notify)
        if (!confirmed) {
            reportSegmentReleaseFailure(cell, "journal confirmation")
            return 0L
        }
        if (notify) {
            onConfirmed()
        }
        return 0L
    }

    // Logs only when the message key changes or the value grows past the last logged one.
    fun logThrottled(value: Long, message: String) {
        // The key is the text before the first colon. "peers: 5" followed by "peers: 3" is
        // suppressed, because the key matches and 3 <= 5. A later "peers: 7" is logged, and so is
        // any message with a new key.
        val key = message.substringBefore(':')
        // Negative values are clamped to 0, so they never raise the stored high-water mark.
        val bounded = if (value < 0L) 0L else value
        val throttle = logThrottle
        val changed = !(key == throttle.lastKey && bounded <= throttle.lastValue)
        if (changed) {
            throttle.lastKey = key
            throttle.lastValue = bounded
        }
        if (!changed) {
            return
        }
        val msg = "$message infoHash=$infoHash"
        Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
    }

    // Bytes readable from the offset through the run of usable pieces; -1 when outside the layout.
    fun readableBytesFrom(offset: Long): Long {
        if (offset >= 0L) {
            val layout = pieceLayout
            if (offset < layout.endOffset) {
                val first = layout.pieceAt(offset)
                val last = layout.lastPiece()
                // Walks forward from the piece holding the offset and stops at the first piece
                // that usablePiece rejects or past the last piece.
                val usable: (Int) -> Boolean = ::usablePiece
                var piece = first
                while (piece <= last && usable(piece)) {
                    piece++
                }
                val count = piece - first
                val end = layout.endOffset
                if (offset >= 0L && offset < end) {
                    if (count > 0) {
                        // For example, suppose pieceOffset(n) is n*1000 and the offset is 1500,
                        // which falls in piece 1. If pieces 1 and 2 are usable and piece 3 is not,
                        // count is 2 and stop is pieceOffset(3) = 3000, so 1500 bytes are
                        // returned. Stop is capped at endOffset for the final piece.
                        val stop = layout.pieceOffset(layout.pieceAt(offset) + count)
                        val bytes = (if (stop <= end) stop else end) - offset
                        if (bytes >= 0L) {
                            return bytes
                        }
                    }
                    // Returns 0 when the piece holding the offset is not usable.
                    return 0L
                }
            }
        }
        return -1L
    }

    fun requestMissingPrefetch(limit: Int) {
        lock.withLock {
            val fullDownload = isFullDownload()
            val restricted = pieceState.restricted
            // Restricted pieces are requested only while someone reads or the session is not idle,
            // unless an enabled policy override decides instead.
            var includeRestricted = readerCount > 0 || !idle
            val override = overrides.current()
            if (override.enabled) {
                includeRestricted = override.value
            }
            // A piece stays a candidate only when it is available, or the session downloads
            // everything, and it is either outside the restricted set or restricted pieces are
            // allowed. The order of selectedPieces is kept.
            val candidates = selectedPieces.filterTo(LinkedHashSet()) { piece ->
                !((!fullDownload && !availablePieces.contains(piece)) ||
                    (!includeRestricted && restricted != null && restricted.contains(piece)))
            }
            val missing = selectMissingPieces(
                pieceState,
                pieceLayout,
                options.lookahead,
                options.batchSize,
                finishedPieces::isFinished,
                deadlinePieces::contains,
                candidates,
                limit,
            )
            if (missing.isNotEmpty()) {
                // The lease covers the pieces being raised. It is released with false when
                // submitting or setting deadlines throws, and with true after both succeed.
                val lease = acquireLease(missing.map { it.piece })
                try {
                    submitRegionTask(
                        "requestMissingPrefetch",
                        missing.map { PiecePriorityChange(it.piece, PiecePriority.Top) },
                    )
                    // Deadlines are set only after the priority change has been submitted.
                    for (entry in missing) {
                        setPieceDeadline(entry.piece, entry.deadline, null)
                    }
                } catch (e: Throwable) {
                    if (lease != null) {
                        ((lease.i as LeaseScope).registry as LeaseRegistry).release(lease.j_3 as l0.h_2, false)
                    }
                    throw e
                }
                if (lease != null) {
                    ((lease.i as LeaseScope).registry as LeaseRegistry).release(lease.j_3 as l0.h_2, true)
                }
            }
        }
    }

    override fun onInvalidated() {
        lock.withLock {
            // Counts the invalidation and drops any pending request, so the next request starts
            // fresh.
            resetCount += 1L
            pendingRequest = null
            val stats = resetStats
            // The timestamp is monotonic milliseconds from nanoTime, not wall-clock time. It is
            // written under the stats monitor together with the count.
            val now = System.nanoTime() / 1000000
            synchronized(stats) {
                stats.count += 1L
                stats.lastAt = now
            }
        }
    }

    /**
     * Returns false when the handle is unusable or the release reports outstanding work; otherwise
     * it returns true, including when restore is requested but canRestore refuses, in which case
     * nothing changes. With restore false, the piece is dropped and its completion, deadline and
     * request marks are cleared. With restore true, its earlier priority is reapplied.
     */
    fun forgetPiece(piece: Int, restore: Boolean): Boolean {
        lock.withLock {
            synchronized(handleGuard.mutex) {
                val closed = closeGate.isClosed()
                if (closed || displaced || !handle.isValid()) {
                    return false
                }
                if (!restore || canRestore(piece)) {
                    val nativeHandle = handle.nativeHandle
                    // The current priority is read before it is overwritten, so it can be put back
                    // later on rollback or restore.
                    val previous = findPriorityById(nativeHandle.piece_priority_ex(piece))
                    val wasCompleted = if (!restore) finishedPieces.removeCompleted(piece) else false
                    if (!restore) {
                        resetPieceDeadline(piece)
                    }
                    // PiecePriority.Ignore
                    nativeHandle.piece_priority_ex(piece, 0.toByte())
                    val bookkeeper = pieceBookkeeper
                    val task: () -> Any? = ForgetTask(this, piece, restore)
                    // The release task runs under the bookkeeper monitor. If it throws, the
                    // verified mark is removed under the same monitor before the error propagates.
                    val result = synchronized(bookkeeper) {
                        try {
                            task() as ReleaseResult
                        } catch (e: Throwable) {
                            bookkeeper.finished.removeVerified(piece)
                            throw e
                        }
                    }
                    // A nonzero count means the piece is still held. A forget is then undone: a
                    // cleared completion or verified mark puts the piece back into the bookkeeper
                    // queue, and the earlier priority is reapplied.
                    if (result.count != 0) {
                        if (!restore) {
                            val verified = finishedPieces.removeVerified(piece)
                            if (wasCompleted || verified) {
                                pieceBookkeeper.requeue(piece)
                            }
                            submitRegionTask("segmentForgetRestore", listOf(PiecePriorityChange(piece, previous)))
                        }
                        return false
                    }
                    val tracker = checkNotNull(pieceTracker)
                    synchronized(tracker) {
                        // Clears the requested mark so the piece can be requested again.
                        tracker.requested.clear(piece)
                    }
                    if (!restore) {
                        releaseLog.record(piece)
                    }
                    if (restore) {
                        // A download session restores only pieces inside its download range.
                        if (purpose != OwnerPurpose.Download || downloadRange?.contains(piece) == true) {
                            submitRegionTask("segmentRestore", listOf(PiecePriorityChange(piece, previous)))
                            if (deadlinePieces.contains(piece)) {
                                setPieceDeadline(piece, 0, null)
                            }
                        }
                    }
                }
            }
            return true
        }
    }

    fun saveResumeData(reason: String) {
        val ref = handle
        runCatching {
            // Asks for a save only when the handle is valid and the native side reports unsaved
            // resume data. Any exception, including one from an invalid native handle, is
            // swallowed by runCatching.
            if (ref.isValid() && ref.nativeHandle.need_save_resume_data()) {
                resumeSaver.requestSave(handle, reason, source.spec)
            }
        }
    }

    override suspend fun awaitReady() {
        // Returns at once when ready is already true; otherwise it suspends until the flow emits
        // true.
        ready.first { it }
    }

    fun releaseFinishedDeadline(piece: Int) {
        val deadlines = deadlineMap
        // Takes a snapshot of the entry first. The removal below happens only if the same entry is
        // still present, so a deadline set between the two locked sections is kept.
        val entry = synchronized(deadlines) {
            deadlines.entries[piece]
        }
        val map = deadlineMap
        val released = finishedPieces.isReleased(piece)
        val removed = synchronized(map) {
            if (released && entry != null && map.entries[piece] == entry) {
                map.entries.remove(piece)
                true
            } else {
                false
            }
        }
        // Re-reads the released flag, so deadlinePieces can lose the piece even when the map entry
        // was kept.
        if (finishedPieces.isReleased(piece)) {
            deadlinePieces.remove(piece)
        }
        if (removed) {
            val sample = deadlineMetrics?.samples?.remove(piece)
            if (sample != null) {
                // A registered telemetry backend cannot take the deadline metric.
                if (Telemetry.backend.get() != null) {
                    throw ClassCastException()
                }
            }
        }
    }

    fun resetPieceDeadline(piece: Int) {
        // Clears the native deadline first, then every local record of it, so the local state
        // never shows a deadline the handle no longer has.
        handle.nativeHandle.reset_piece_deadline(piece)
        synchronized(deadlineLock) {
            deadlinePieces.remove(piece)
            val map = deadlineMap
            synchronized(map) {
                map.entries.remove(piece)
            }
            deadlineTracker?.deadlines?.remove(piece)
            val metricsStore = deadlineMetrics
            if (metricsStore != null) {
                metricsStore.samples.remove(piece)
                // A registered telemetry backend cannot take the deadline metric.
                if (Telemetry.backend.get() != null) {
                    throw ClassCastException()
                }
            }
        }
        val reads = pendingReads
        synchronized(reads) {
            // Waiters for the piece are dropped outside deadlineLock, under the monitor of
            // pendingReads.
            reads.waiters.remove(piece)
        }
    }

    /**
     * Displaced, playing or closed sessions only log a warning and reserve nothing.
     */
    override suspend fun makeRoom(reserveBytes: Long) {
        if (displaced) {
            val msg = "Room not made: the session was displaced, infoHash=$infoHash reserve=$reserveBytes"
            Platform.current().log(LogLevel.Warn, "TorrentSession", msg, null)
            return
        }
        if (purpose == OwnerPurpose.Playback) {
            val msg = "Room not made: the session plays, infoHash=$infoHash reserve=$reserveBytes"
            Platform.current().log(LogLevel.Warn, "TorrentSession", msg, null)
            return
        }
        if (closeGate.isClosed()) {
            val msg = "Room not made: the session is closed, infoHash=$infoHash reserve=$reserveBytes"
            Platform.current().log(LogLevel.Warn, "TorrentSession", msg, null)
            return
        }
        // A cache limit is applied only while the cache is enabled; otherwise the planner sees
        // null.
        val limit: Long? = if (cacheStatus().enabled) {
            cacheStore.settings.limit.first()
        } else {
            null
        }
        val used = cacheStore.usedBytes(infoHash, source.spec.info.name)
        val plan: RoomPlan = if (!asyncPlanning) {
            planner.allocate(RoomRequest(this, reserveBytes, limit, used)) as RoomPlan
        } else {
            planRoom(reserveBytes, limit, used)
        }
        // Waits at most 2000 ms for pending evictions, and refreshes the status only when they
        // settle within that time. The session can close while it waits, so isOpen is checked
        // again before reserving.
        if (plan.awaitEviction && planner.pendingBytes() > 0L) {
            val settled = withTimeoutOrNull(2000L) { awaitEvictions() }
            if (!isOpen()) {
                return
            }
            if (settled == true) {
                refreshStatus(false)
            }
        }
        if (!isOpen()) {
            return
        }
        val sizes = mapOf(infoHash to plan.bytes)
        val limitBytes = plan.limit
        val limits = if (limitBytes != null) {
            mapOf(infoHash to limitBytes)
        } else {
            emptyMap()
        }
        val dir = downloadDir
        // A negative reserve is clamped, so -10 becomes 0.
        val reserve = max(0L, reserveBytes)
        // Info-hash keys are lowercased with the root locale, so the cache store sees the same key
        // regardless of the hash's case or the device locale.
        val loweredSizes = sizes.mapKeys { it.key.lowercase(Locale.ROOT) }
        val loweredLimits = limits.mapKeys { it.key.lowercase(Locale.ROOT) }
        cacheStore.reserve(
            null,
            reserve,
            loweredSizes,
            if (dir == null) 0L else reserve,
            loweredLimits,
            dir ?: cacheStore.root,
            dir != null,
        )
    }

    fun isActive(): Boolean {
        // A state value of -1 counts as inactive even while the close gate is still open.
        return !closeGate.isClosed() && sessionState.value.get() != -1
    }

    // Moves the buffer window when the read position drifts away from its center.
    fun updateWindow(first: Long, second: Long) {
        if (!windowController.enabled) {
            return
        }
        // The read position is updated before the lock is taken, so it changes even when no window
        // is set.
        readPosition = positionOf(first, second)
        lock.withLock {
            val window = windowController.window
            if (window != null) {
                val layout = pieceLayout
                val target = WindowController.targetPiece(
                    window.start,
                    window.end,
                    layout.firstPiece,
                    layout.lastPiece(),
                    readPosition,
                )
                val center = window.center
                // Tolerance is one percent of the half-width, but at least 4 pieces. With start 0
                // and center 1000 it is 10; with center 200 it is 2, raised to 4.
                val tolerance = max(4, (center - window.start) / 100)
                if (abs(target - center) > tolerance) {
                    // Only the center moves; the start and end are kept. The window age restarts
                    // from 0.
                    applyWindow(window.copy(center = target))
                    windowAge = 0L
                }
            }
        }
    }
}
