/*
 * Drives one torrent file as a stream session and consumes engine alerts about it. Piece-finished
 * and piece-written callbacks update the piece history, the scheduler timeline and cut sets, the
 * journal and the have-set, and `onPieceReady` runs under `pieceLock`. Stop-point callbacks build
 * a stop plan and launch a coroutine; `stopLock` and the `stopGeneration` counter let a newer plan
 * replace an older one. Holders are counted in an atomic counter that `close` sets to -1 so that
 * no later `acquire` succeeds. Native engine objects such as status handles, flushed-piece lists
 * and peer vectors are deleted in `finally` blocks once read.
 */
package org.tordelor.torrent.libtorrent

import diagnostics.PieceHistory
import engine.EngineSession
import engine.EngineSnapshot
import engine.EngineTorrent
import engine.FlushedPieces
import engine.MemoryUsage
import engine.StatusHandle
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import lifecycle.Owner
import nb.LogLevel
import org.tordelor.common.platform.Platform
import org.libtorrent4j.swig.libtorrent_ext
import org.libtorrent4j.swig.peer_info_vector
import pieces.FileSelection
import pieces.PieceLayout
import pieces.PiecePriority
import app.cache3.PiecePriorityChange
import pieces.PieceQueues
import pieces.PieceSpan
import pieces.WindowMath
import org.tordelor.torrent.libtorrent.PieceScheduler
import sidecar.SidecarKey
import streaming.HoldPurpose
import streaming.StorageMode
import streaming.StreamPolicy
import streaming.StreamSession
import streaming.StreamStats
import telemetry.Collector
import tuning.Tuner
import tuning.TuningConfig

internal class TorrentSession : StreamSession, AlertSink {

    companion object

    @Volatile var pacer: Pacer? = null
    /**
     * `isPlanCurrent` compares this with a snapshot's generation, so a plan taken under an older
     * generation counts as outdated.
     */
    @Volatile var requestGeneration: Long = 0L
    /**
     * Written under `stopLock`; its `target` is compared with a new plan's so the same target is
     * not restarted while its job is still running.
     */
    @Volatile var stopPlan: StopPlan? = null
    @Volatile var stopJob: Job? = null
    @Volatile var lastSnapshot: EngineSnapshot? = null
    @Volatile var lastMemoryUsage: MemoryUsage? = null
    @Volatile var paused: Boolean = false
    var lastPrioritySpan: PieceSpan? = null
    var statsWindowStart: Long = 0L
    var statsWindowBytes: Long = 0L
    var lastPlan: PrioritySnapshot? = null
    @Volatile var activeRange: LongRange? = null
    var closeJob: kotlinx.coroutines.CompletableJob? = null
    @Volatile var started: Boolean = false
    var seekTracker: SeekTracker? = null
    @Volatile var lastSeekAt: Long = 0L
    @Volatile var bufferProbe: BufferProbe? = null
    var lastProgressAt: Long = 0L
    var lastReason: String? = null
    var metadataSaved: Boolean = false
    @Volatile var suspended: Boolean = false
    val handle: EngineTorrent
    val engine: EngineHost
    val tuning: TuningConfig
    val policy: StreamPolicy
    val infoHash: String
    val fileIndex: Int
    val streamWindow: StreamWindow?
    val pieceLayout: PieceLayout
    val sidecarStore: SidecarStore
    val params: SessionParams
    val closer: CloseCoordinator
    val notifier: Notifier
    val metadataSource: MetadataSource?
    val onPiecesChanged: Function2<Any?, Any?, Any?>
    val nowProvider: () -> Any?
    val saveMetadata: suspend () -> Unit
    val loadMetadata: (Any?) -> Any?
    val onProgress: Function2<Any?, Any?, Any?>
    val isForeground: () -> Any?
    val diagnosticsEnabled: Boolean
    val bandwidth: BandwidthLimiter
    val writeBarrierLazy: Lazy<WriteBarrier>
    val scope: CoroutineScope
    val eventRecorder: EventRecorder?
    val havePieces: HaveSet
    val pieceLock: Any
    val state: SessionState
    val stateLock: ReentrantLock
    val collector: Collector
    val pieceJournal: PieceJournal?
    val pieceHistory: PieceHistory?
    @Volatile var purpose: HoldPurpose
    val startPurpose: HoldPurpose
    val storageMode: StorageMode
    val holders: HolderCount
    val cutTracker: CutTracker
    /**
     * Written elsewhere; this code only reads it.
     */
    @Volatile var wantedPieces: Set<Int>
    val pendingPieces: HashSet<Int>
    val recentPieces: LinkedHashSet<Int>
    val flushTracker: FlushTracker
    val pieceEvents: PieceEvents
    val linkStats: LinkStats
    val stopQueue: SerialQueue
    val closing: AtomicBoolean
    val retryPolicy: RetryPolicy
    val peerMonitor: PeerMonitor
    @Volatile var lastResult: Any? = null
    val trackerState: TrackerState
    val flushEvents: MutableStateFlow<Long>
    val pieceTimeline: PieceTimeline
    val scheduler: PieceScheduler
    val streamStats: MutableStateFlow<StreamStats>
    val statusState: StateFlow<*>
    val owner: Owner
    val name: String
    val totalSize: Long
    @Volatile var metadata: MetadataInfo? = null
    @Volatile var selectionState: FileSelection? = null
    val queueState: QueueState
    val options: SessionOptions
    val listeners: ListenerRegistry
    /**
     * `pinnedBytes` derives its byte estimate from the size of this set, and `onStopPoint`
     * re-applies it through `updatePinned` when a plan is installed.
     */
    @Volatile var pinnedPieces: Set<Int>
    val pacing: PacingState
    val paceKick: Channel<Unit>
    val pacerJob: Lazy<Job>
    /**
     * Incremented once per accepted stop plan; a job is treated as running only while
     * `stopJobGeneration` still equals this value.
     */
    val stopGeneration: AtomicLong
    val stopLock: Any
    @Volatile var stopCancelReason: String? = null
    @Volatile var stopProgress: Any? = null
    /**
     * The generation the current `stopJob` was launched for, written under `stopLock`.
     */
    var stopJobGeneration: Long = 0L
    val paceReport: Lazy<Any?>
    val baselineMemory: MemoryUsage
    val readMeter: RateMeter
    val writeMeter: RateMeter
    val backoff: Backoff
    val bytesRead: AtomicLong
    val bytesServed: AtomicLong
    @Volatile var lastReadAt: Long = 0L
    @Volatile var readAheadTarget: Long = 0L
    val tunerLazy: Lazy<Tuner>
    val dispatcher: kotlinx.coroutines.Deferred<*>
    val activeReads: AtomicInteger
    val busy: AtomicBoolean
    /**
     * Holds one idle callback; `fireIdleIfReady` takes it with `getAndSet(null)`, so each stored
     * callback runs at most once even with concurrent callers.
     */
    val pendingIdle: AtomicReference<(() -> Unit)?>

    override fun isStreaming(): Boolean = streamWindow != null

    fun tuner(): Tuner = tunerLazy.value

    /**
     * Without a metadata source the bytes come from the sidecar under `params.sidecarKey`;
     * otherwise they come from the sidecar cache under the source's key, and `source.load()` runs
     * only on a cache miss. The cached value must be a `ByteArray`, or the cast throws.
     */
    fun loadMetadataBytes(): ByteArray {
        val store = sidecarStore
        val source = metadataSource ?: return store.read(params.sidecarKey)
        return store.sidecars.getOrLoad(source.key) { source.load() } as ByteArray
    }

    /**
     * Ignored pieces are dropped before any bookkeeping.
     */
    override fun onPieceFinished(piece: Int) {
        if (isIgnored(piece)) {
            return
        }
        val history = pieceHistory
        if (history != null) {
            val cutByUs = cutTracker.wasCut(piece)
            val message: String?
            synchronized(history) {
                // Each finish stores a fresh record. A non-null previous record means the piece
                // had already finished once, so its seek time and hash-failure count go into the
                // log line.
                val previous = history.entries.put(piece, PieceRecord(seekAt = null, hashFailures = 0))
                message = if (previous == null) {
                    null
                } else {
                    "Piece finished again: piece=$piece cutByUs=$cutByUs seekAt=${previous.seekAt ?: "-"} hashFailed=${previous.hashFailures}"
                }
            }
            // The message is built inside the history lock but logged after it, so logging does
            // not hold the lock.
            if (message != null) {
                Platform.current().log(LogLevel.Info, "TorrentSession", "$message infoHash=$infoHash", null)
            }
        }
        val timeline = scheduler.timeline
        val first = timeline.first
        // Only pieces inside the timeline's range get a slot, indexed from its first piece; with
        // first=100, piece 103 writes slot 3.
        if (piece <= timeline.last && first <= piece) {
            // A finish time is never stored as 0, which marks "not finished".
            timeline.finishedAt.set(piece - first, timeline.clock().coerceAtLeast(1L))
        }
        val cuts = scheduler.cuts
        // A finished piece no longer counts as cut or requested, and both sets are cleared
        // together under one lock.
        synchronized(cuts) {
            cuts.cut.remove(piece)
            cuts.requested.remove(piece)
        }
    }

    override fun setQueues(queues: PieceQueues) {
        val window = streamWindow
        if (window != null) {
            // The queues are swapped under the window's lock, and `refresh` runs after the lock is
            // released.
            synchronized(window) {
                window.queues = queues
            }
            window.refresh()
        }
    }

    fun writeBarrier(): WriteBarrier = writeBarrierLazy.value

    /**
     * Uses the same guards as `onStopPoint`, but planning runs later on `stopQueue` with the async
     * flag set. Nothing is posted while the session is closed or preparing.
     */
    override fun onStopPointAsync(position: Long, readEnd: Long, stopAt: Long) {
        val window = streamWindow
        if (window != null && !state.isClosed() && !isPreparing()) {
            stopQueue.post { planStop(window, position, readEnd, stopAt, true) }
        }
    }

    fun isDiskStreaming(): Boolean = isStreaming() && storageMode == StorageMode.Disk

    override fun onStopPoint(position: Long, readEnd: Long, stopAt: Long) {
        val window = streamWindow ?: return
        if (state.isClosed() || isPreparing()) {
            return
        }
        // A planning failure is logged and then dropped, so no stop job starts for it.
        val result = runCatching { planStop(window, position, readEnd, stopAt, false) }
        val error = result.exceptionOrNull()
        if (error != null) {
            Platform.current().log(LogLevel.Warn, "TorrentSession", "Stop point failed: $error infoHash=$infoHash", null)
        }
        val plan = result.getOrNull() ?: return
        // Checking closure, replacing the plan and bumping the generation happen under one lock,
        // so two concurrent stop points cannot both install a plan.
        val generation = synchronized(stopLock) {
            if (state.isClosed()) {
                return
            }
            // A job still active from an older generation does not count as running.
            val running = stopJob?.isActive == true && stopJobGeneration == stopGeneration.get()
            // The same target is already being worked on by the current job.
            if (stopPlan?.target == plan.target && running) {
                return
            }
            // The reason is recorded before `cancelStopJob`, so the job being cancelled can see
            // why.
            stopCancelReason = "superseded"
            val next = stopGeneration.incrementAndGet()
            cancelStopJob()
            stopJobGeneration = next
            stopPlan = plan
            stopProgress = emptySet<Int>()
            updatePinned(pinnedPieces)
            next
        }
        // Launched outside the lock with the generation captured inside it. ATOMIC start means the
        // coroutine cannot be cancelled before `executeStopPlan` begins.
        stopJob = scope.launch(start = CoroutineStart.ATOMIC) { executeStopPlan(plan, generation) }
    }

    fun openedFor(): HoldPurpose = startPurpose

    /**
     * Sends the file's full piece span, from first to last piece, to `PriorityWriter` with the
     * Ignore priority. The `state.isClosed()` predicate is handed along so the writer can check
     * for closure.
     */
    suspend fun applyFilePriorities() {
        val torrent = handle
        val swigHandle = torrent.swig()
        val fileCount = torrent.torrentInfo().swig.num_files()
        val layout = pieceLayout
        val span = PieceSpan(layout.firstPiece(), layout.lastPiece())
        // The file index and the torrent's file count come from the native torrent info read just
        // above.
        PriorityWriter.apply(swigHandle, fileIndex, fileCount, span, true, PiecePriority.Ignore) { state.isClosed() }
    }

    /**
     * The target is stored even when no window exists.
     */
    override fun setReadAhead(bytes: Long) {
        readAheadTarget = bytes
        val window = streamWindow
        if (window != null) {
            // A null limit leaves the window's current limit unchanged.
            val limit = WindowMath.limitFor(window.layout, bytes)
            if (limit != null) {
                synchronized(window) {
                    window.limit = limit
                }
                window.refresh()
            }
        }
        // `start()` on an already-started job has no effect, and `trySend` never suspends; a kick
        // that cannot be sent is dropped.
        if (pacer != null) {
            pacerJob.value.start()
            paceKick.trySend(Unit)
        }
    }

    fun hasActiveReads(): Boolean = activeReads.get() > 0

    fun fireIdleIfReady() {
        // Fires only when no read is marked busy and the write barrier is idle.
        if (!busy.get() && !writeBarrier().isBusy()) {
            pendingIdle.getAndSet(null)?.invoke()
        }
    }

    /**
     * Returns what `bytesFrom` reports from the range start, minus the range's own length, and
     * never goes below 0. For range 1000..1999 (length 1000) with `bytesFrom` = 1500, the result
     * is 500; with 800 it is 0.
     */
    override fun pendingBytes(): Long {
        val range = activeRange ?: return 0L
        val remaining = bytesFrom(range.first) - (range.last - range.first + 1L)
        if (remaining < 0L) {
            return 0L
        }
        return remaining
    }

    fun isPreparing(): Boolean = purpose == HoldPurpose.Preparation

    suspend fun persist() = engine.requestSave(handle, "persist", params.sidecarKey).await()

    override fun statusFlow(): StateFlow<*> = statusState

    /**
     * Treats every pinned piece as a full `pieceLength`; for example, 8 pieces of 2 MiB give 16
     * MiB.
     */
    fun pinnedBytes(): Long = pinnedPieces.size.toLong() * pieceLayout.pieceLength

    /**
     * Skipped during preparation. Cancellation is rethrown so coroutine cancellation still
     * propagates, while any other failure only logs the exception's class name.
     */
    suspend fun saveMetadataQuietly() {
        if (isPreparing()) {
            return
        }
        try {
            saveMetadata()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Platform.current().log(
                LogLevel.Warn,
                "TorrentSession",
                "Metadata not saved: infoHash=$infoHash ${e.javaClass.simpleName}",
                null,
            )
        }
    }

    override fun selection(): FileSelection? = selectionState

    /**
     * Preparation holders are refused with an exception here.
     */
    fun acquire(requested: HoldPurpose): Hold? {
        if (requested == HoldPurpose.Preparation) {
            throw IllegalStateException("подготовка берёт держателя через firstPreparationHandle")
        }
        val counter = holders
        val active = counter.active
        var current: Int
        // -1 means the session is closed and takes no more holders.
        do {
            current = active.get()
            if (current == -1) {
                return null
            }
        } while (!active.compareAndSet(current, current + 1))
        // `total` counts every successful acquisition and is not decremented here.
        counter.total.incrementAndGet()
        if (requested == HoldPurpose.Playback) {
            val pacingState = pacing
            // Playback holders are also counted in the pacing state, under that state's lock.
            synchronized(pacingState) {
                pacingState.playbackHolders++
            }
        }
        onPurposeAcquired(requested)
        return Hold(this, requested)
    }

    fun recordEvent(reason: String) {
        if (eventRecorder == null) {
            return
        }
        // The timestamp is taken at call time, not when the launched coroutine runs.
        val at = Platform.current().currentTimeMillis()
        scope.launch { eventRecorder?.record(infoHash, reason, at) }
    }

    /**
     * Ignored pieces are dropped first.
     */
    override fun onPieceWritten(piece: Int) {
        if (isIgnored(piece)) {
            return
        }
        val journal = pieceJournal
        if (journal != null) {
            synchronized(journal) {
                // A frozen journal stops collecting written pieces.
                if (!journal.frozen) {
                    journal.pieces.add(piece)
                }
            }
        }
        synchronized(pieceLock) {
            // The piece becomes ready when `markWritten` reports Marked, or when the have-set
            // already contains it; the have-set is consulted only if the mark did not succeed.
            if (scheduler.markWritten(piece) == MarkResult.Marked || havePieces.contains(piece)) {
                onPieceReady(piece)
            }
        }
    }

    /**
     * Every piece outside the file's own span is set to Ignore. With pieceCount=10 and file pieces
     * 3..6, the changes cover 0, 1, 2, 7, 8 and 9.
     */
    fun ignoreOutsideFile(pieceCount: Int) {
        val layout = pieceLayout
        val first = layout.firstPiece()
        val last = layout.lastPiece()
        // An inverted layout throws IllegalArgumentException before any priority is sent.
        require(first <= last) { "PieceRange: first=$first > last=$last" }
        val changes = (0 until pieceCount)
            .filter { it > last || it < first }
            .map { PiecePriorityChange(it, PiecePriority.Ignore) }
        applyPiecePriorities("ignoreOutsideFile", changes)
    }

    /**
     * A failed status fetch returns quietly. Tracking runs before marking, each reads the flushed
     * list on its own, and the native status is deleted even if either throws.
     */
    fun syncFlushedPieces() {
        val status = runCatching { handle.status(EngineTorrent.STATUS_FLAGS) }.getOrNull() ?: return
        try {
            trackFlushed(status)
            markFlushed(status)
        } finally {
            status.swig().delete()
        }
    }

    /**
     * Sums the download queue length of every connected peer. Any failure returns 0, and the
     * native peer vector is deleted in all cases.
     */
    fun downloadQueueLength(): Long {
        return runCatching {
            val peers = peer_info_vector()
            try {
                handle.swig().get_peer_info(peers)
                val size = peers.size()
                var total = 0L
                for (i in 0 until size) {
                    total += peers.get(i).download_queue_length.toLong()
                }
                total
            } finally {
                peers.delete()
            }
        }.getOrDefault(0L)
    }

    /**
     * Returns how many pieces `havePieces.addAll` reports as added. A failed fetch or an empty
     * list returns 0 without signalling, and the native list is still deleted on the early return.
     */
    fun markFlushed(status: StatusHandle): Int {
        val flushed = runCatching {
            val swig = status.swig()
            FlushedPieces(swig.get_flushed_pieces(), swig)
        }.getOrNull()
        var marked: Int? = null
        if (flushed != null) {
            try {
                val count = flushed.pieces.size()
                if (count <= 0) {
                    return 0
                }
                marked = havePieces.addAll { (0 until count).map { flushed.pieces.get(it) } }
            } finally {
                flushed.pieces.delete()
            }
        }
        // Only a positive count bumps `flushEvents` and signals `state`, so waiters are not woken
        // when nothing new was flushed.
        if (marked != null && marked > 0) {
            flushEvents.update { it + 1L }
            state.signal()
        }
        return marked ?: 0
    }

    override fun addListener(listener: SessionListener) {
        val registry = listeners
        // Adding a listener is serialized with other uses of the registry's lock.
        synchronized(registry.lock) {
            registry.add(listener)
        }
    }

    override suspend fun awaitStarted() {
        awaitStart(null)
    }

    /**
     * Logs the read-plus-write cache bytes, the spilled bytes and the missing-hash block count
     * from the engine's memory pool.
     */
    fun logMemoryPool() {
        val session: EngineSession = engine.session
        val usage = session.memoryUsage(handle)
        val held = usage.readCacheBytes + usage.writeCacheBytes
        val spilled = session.spilledBytes()
        val pointer = session.acquireNative()
        // The native pointer is released in `finally`, even if the native call throws.
        val hashMissing = try {
            libtorrent_ext.memoryPoolHashMissingBlocks(pointer)
        } finally {
            session.releaseNative()
        }
        Platform.current().log(
            LogLevel.Info,
            "TorrentSession",
            "Memory pool at close: held=$held spilled=$spilled hashMissing=$hashMissing infoHash=$infoHash",
            null,
        )
    }

    /**
     * Records the engine's current flushed-piece list in `flushTracker` and does not touch the
     * have-set. An empty list records nothing.
     */
    fun trackFlushed(status: StatusHandle) {
        val flushed = runCatching {
            val swig = status.swig()
            FlushedPieces(swig.get_flushed_pieces(), swig)
        }.getOrNull() ?: return
        try {
            val count = flushed.pieces.size()
            if (count <= 0) {
                return
            }
            flushTracker.record { (0 until count).map { flushed.pieces.get(it) } }
        } finally {
            flushed.pieces.delete()
        }
    }

    override fun layout(): PieceLayout = pieceLayout

    /**
     * Logs the piece that contains the seek offset, whether it is already held, the pacing state
     * and the current stream stats.
     */
    fun logSeek(offset: Long, jump: Boolean) {
        val piece = pieceLayout.pieceAt(offset)
        val stats = streamStats.value
        val have = havePieces.contains(piece)
        val pace = if (pacing.engaged) "engaged" else "off"
        Platform.current().log(
            LogLevel.Info,
            "TorrentSession",
            "Seek applied: infoHash=$infoHash piece=$piece have=$have pace=$pace downBps=${stats.downBps} runAheadBytes=${stats.runAheadBytes} jump=$jump",
            null,
        )
    }

    /**
     * A snapshot is current only if the session is running and not suspended, the handle is valid,
     * and the generation and purpose still match with no stale flag. Even then, a single resolved
     * piece in its span makes it outdated.
     */
    fun isPlanCurrent(snapshot: PrioritySnapshot): Boolean {
        if (!paused && !state.isClosed() && !suspended && handle.isValid() &&
            snapshot.generation == requestGeneration && snapshot.purpose == purpose && !snapshot.stale
        ) {
            return snapshot.span.indices().none { isResolved(it) }
        }
        return false
    }

    /**
     * The close job is taken from the coordinator before holders are shut out, and both `shutdown`
     * flags are set to true.
     */
    override fun close() {
        val job = closer.closeJob(params.owner)
        // No new holders after this point.
        holders.active.set(-1)
        shutdown(job, true, true)
    }

    /**
     * Reports a byte count only in memory storage mode, while a window snapshot exists and the
     * session is not closed; otherwise it returns null.
     */
    override fun memoryWindowBytes(): Long? {
        val window = streamWindow
        if (window != null) {
            val snapshot = window.snapshot
            if (snapshot != null) {
                val bytes = snapshot.memoryBytes
                if (storageMode == StorageMode.Memory && !state.isClosed()) {
                    return bytes
                }
            }
        }
        return null
    }
}
