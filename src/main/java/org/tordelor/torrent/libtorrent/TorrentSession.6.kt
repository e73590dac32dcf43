/*
 * Keeps one torrent stream's shared session state and runs its periodic background work. The
 * memory stats, status log and update tick loops only do work while mode is Playback. Piece status
 * reads go through readPieceGuarded, which takes stateLock whenever a release or queued reads or
 * writes exist. Save requests are merged through two atomic flags so only one worker runs at a
 * time. evaluateSave checks progress, the saved state, the ledger and piece completeness to pick a
 * SaveOutcome, and a failed segment release invalidates the payload, runs the callback and stops
 * the session.
 */
package org.tordelor.torrent.libtorrent

import app.background.s_2
import cache.BlockCache
import java.io.File
import java.util.HashSet
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import nb.LogLevel
import org.tordelor.common.platform.Platform
import metrics.SessionMetrics
import org.libtorrent4j.TorrentHandle
import org.libtorrent4j.swig.libtorrent_ext
import org.libtorrent4j.swig.torrent_handle
import player.PlayerState
import result.SaveOutcome
import segment.SegmentCursor
import segment.SegmentRegistry
import session.SessionConfig
import session.SessionMode
import session.StartOptions
import session.StreamSession
import app.cache3.PieceRange
import stream.StreamFile
import threading.ThreadGuard

// Excerpt from the torrent session class. It holds the shared state fields and the
// background loops for playback memory stats, status logging, memory-pool release,
// update ticks, the evaluation that decides a save's result, and segment release reporting.
class TorrentSession(
    val handle: TorrentHandle,
    val engine: LibTorrentEngine,
    val segmentRegistry: SegmentRegistry,
    val config: SessionConfig,
    val torrentName: String,
    val sessionId: Int,
    val storage: TorrentStorage,
    val file: StreamFile,
    val saveDir: File,
    val pieceCache: PieceCache,
    val uploadLimiter: UploadLimiter,
    val infoHash: s_2,
    val pieceSize: Int,
    val ledger: ResumeLedger,
    val alertRouter: AlertRouter,
    val peerManager: PeerManager,
    val segmentLease: SegmentLease?,
    val metrics: SessionMetrics,
    val onReleaseFailure: () -> Unit,
    val scope: CoroutineScope,
    val threadGuard: ThreadGuard,
    val throughputMeter: ThroughputMeter,
    val initialMode: SessionMode,
    val startOptions: StartOptions,
    val blockCache: BlockCache,
    val prefetcher: Prefetcher,
    val readAhead: ReadAheadWindow,
    val events: SessionEvents,
    val errorReporter: ErrorReporter,
    val resumeWriter: ResumeWriter?,
    val ledgerWriter: LedgerWriter?,
    val sessionTag: String,
    val createdAtMs: Long,
    val readCoordinator: ReadCoordinator,
    val ioDispatcher: IoDispatcher,
) : StreamSession, SegmentReleaseHost {
    /**
     * While this is non-null, readPieceGuarded reads under stateLock instead of without a lock.
     */
    @Volatile
    var activeRelease: ReleaseOperation? = null

    @Volatile
    var detached: Boolean = false

    @Volatile
    var resolvedHash: s_2? = null

    /**
     * Checked before stop() on a segment release failure, so that path does not call stop again on
     * a stopped session.
     */
    @Volatile
    var stopped: Boolean = false

    var progressSnapshot: ProgressSnapshot? = null

    @Volatile
    var playerState: PlayerState? = null

    @Volatile
    var segmentCursor: SegmentCursor? = null

    var lastTickNanos: Long = 0L

    var bytesAtLastTick: Long = 0L

    /**
     * Used as the base time for the session age printed in each status log line.
     */
    @Volatile
    var paused: Boolean = false

    var pendingAlert: AlertBatch? = null

    @Volatile
    var lastActivityMs: Long = 0L

    var tickCount: Long = 0L

    @Volatile
    var requestedRange: PieceRange? = null

    var lastError: String? = null

    /**
     * Any true value makes evaluateSave return Partial rather than Saved.
     */
    @Volatile
    var writeFailed: Boolean = false

    @Volatile
    var startedAtMs: Long = 0L

    val stateLock = ReentrantLock()

    /**
     * A null or non-Playback value makes the memory stats, status log and update tick loops skip
     * their work without exiting.
     */
    @Volatile
    var mode: SessionMode? = null

    @Volatile
    var modeLocked: Boolean = false

    @Volatile
    var pinnedPieces: Set<Int> = emptySet()

    val releasedPieces = HashSet<Int>()

    val listeners = CopyOnWriteArrayList<() -> Unit>()

    /**
     * requestSave launches a worker only when it flips saveRunning from false to true; otherwise
     * the request stays recorded here.
     */
    val saveRequested = AtomicBoolean()

    val saveRunning = AtomicBoolean()

    @Volatile
    var wantedPieces: Set<Int> = emptySet()

    /**
     * Typed as Any but read as a Collection by readPieceGuarded; an empty list means no queued
     * reads.
     */
    @Volatile
    var pendingReads: Any = emptyList<Any>()

    @Volatile
    var pendingWrites: Any = emptyList<Any>()

    /**
     * The memory stats loop suspends on this before its first iteration.
     */
    val ready = CompletableDeferred<Unit>()

    @Volatile
    var lastSaveMs: Long = 0L

    // Takes the state lock only while a release or queued reads/writes are in flight.
    private fun readPieceGuarded(piece: Int): PieceReadResult {
        val read = { readPieceStatus(piece) }
        // Fast path: with no release and no queued reads or writes, the read runs without the
        // lock. The three fields are checked unlocked, so a release that starts right after this
        // check does not make this read wait.
        if (activeRelease == null &&
            (pendingReads as Collection<*>).isEmpty() &&
            (pendingWrites as Collection<*>).isEmpty()
        ) {
            return read()
        }
        val lock = stateLock
        lock.lock()
        try {
            // The finally block releases the lock even if readPieceStatus throws.
            return read()
        } finally {
            lock.unlock()
        }
    }

    /**
     * Formats a range as start..end, so start 10 and end 20 give "10..20"; null gives "none".
     */
    private fun describeRange(range: PieceRange?): String {
        if (range != null) {
            return "${range.start}..${range.end}"
        }
        return "none"
    }

    private suspend fun runMemoryStatsLoop() {
        ready.await()
        while (coroutineContext.isActive) {
            if (mode == SessionMode.Playback) {
                // runCatching stops a failing stats call from ending the loop.
                runCatching { logMemoryStats() }
            }
            delay(config.memoryStatsIntervalMs)
        }
    }

    private suspend fun runStatusLogLoop() {
        if (!coroutineContext.isActive) {
            return
        }
        // The first report comes one interval after the loop starts, not at once.
        delay(config.statusLogIntervalMs)
        while (true) {
            if (mode == SessionMode.Playback) {
                // An invalid handle ends the loop for good, while a mode change only skips one
                // round.
                if (!handle.isValid()) {
                    return
                }
                runCatching {
                    val start = System.nanoTime()
                    val swigHandle: torrent_handle = handle.swig()
                    val report = PieceStatusReport.capture(swigHandle, file.index)
                    // Capture cost in microseconds; for example, 2,500,000 ns elapsed gives 2500.
                    val elapsedUs = (System.nanoTime() - start) / 1000
                    val ageMs = System.currentTimeMillis() - startedAtMs
                    // Skips the log line if the coroutine was cancelled during the capture.
                    if (coroutineContext.isActive) {
                        val msg = report.format(file.index, elapsedUs, ageMs, torrentName)
                        Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
                    }
                }
            }
            if (!coroutineContext.isActive) {
                return
            }
            delay(config.statusLogIntervalMs)
        }
    }

    // Polls until the memory pool no longer holds blocks for this handle, then drops the owner.
    private suspend fun awaitMemoryPoolRelease(owner: Int) {
        while (true) {
            // getOrDefault(false) turns any exception, including one from the drop call, into
            // another poll rather than an end to the wait.
            val released =
                runCatching {
                    if (handle.isValid()) {
                        val pool = engine.memoryPool
                        // Both pool checks must return zero before the owner is dropped; otherwise
                        // this round reports not released and the loop retries after 250 ms.
                        if (pool.q(handle) != 0L || pool.y(handle) != 0) {
                            false
                        } else {
                            val swigHandle: torrent_handle = handle.swig()
                            val pointer = pool.b()
                            try {
                                libtorrent_ext.memoryPoolDropOwner(pointer, swigHandle, owner)
                            } finally {
                                // Runs after the drop call whether or not it throws, pairing with
                                // the earlier pool.b() call.
                                pool.C()
                            }
                            true
                        }
                    } else {
                        // An invalid handle counts as released, so the loop ends without dropping
                        // the owner.
                        true
                    }
                }.getOrDefault(false)
            if (released) {
                return
            }
            delay(250L)
        }
    }

    // Marks a save as requested and starts a single worker if none is running.
    private fun requestSave() {
        // With neither writer present, the call does nothing and no flag is set.
        if (resumeWriter != null || ledgerWriter != null) {
            saveRequested.set(true)
            if (saveRunning.compareAndSet(false, true)) {
                scope.launch { drainSaveRequests() }
                return
            }
        }
    }

    private suspend fun evaluateSave(
        requiredPieces: Set<Int>,
        sidecarPieces: Set<Int>,
    ): SaveOutcome {
        try {
            // Each early check returns Failed: progress not done, the state or ledger save
            // failing, or ledger verification failing.
            if (monitorProgress().status != "done") {
                return SaveOutcome.Failed
            }
            if (!saveState() || !saveLedgerRecord()) {
                return SaveOutcome.Failed
            }
            if (!ledger.verify()) {
                return SaveOutcome.Failed
            }
            val sidecar = getSidecarBytes()
            val isComplete = completedPieceFilter(sidecar)
            val selection = readPieceState()
            // Every required piece must be complete, not pinned and not failed. For example,
            // required {3, 4} with piece 4 pinned makes this false and the result Partial.
            val requiredReady =
                requiredPieces.all { piece ->
                    isComplete(piece) && !isPinned(piece) && !selection.isFailed(piece)
                }
            // Sidecar pieces may also be unfinished pieces found in the sidecar data, but a null
            // sidecar always makes this false. An empty set passes as long as the sidecar is
            // present.
            val sidecarReady =
                sidecar != null &&
                    sidecarPieces.all { piece ->
                        !selection.isFailed(piece) &&
                            (isComplete(piece) || hasUnfinishedPiece(piece, sidecar))
                    }
            if (handle.isValid() && !writeFailed && requiredReady && sidecarReady) {
                return SaveOutcome.Saved
            }
            return SaveOutcome.Partial
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            return SaveOutcome.Failed
        }
    }

    private fun reportSegmentReleaseFailure(
        cell: SegmentCell,
        op: String,
        errno: Int? = null,
        error: Exception? = null,
    ) {
        // Throws IllegalStateException when the session has no segment lease.
        val lease = checkNotNull(segmentLease)
        val address = lease.segment.address
        // The payload is invalidated before the warning is logged and the session is stopped.
        segmentRegistry.invalidatePayload(address, payloadName = cell.payload.name)
        val msg =
            "Segment release failed: address=" + address + " cell=" + cell.payload.name +
                " op=" + op + " errno=" + errno
        Platform.current().log(LogLevel.Warn, "TorrentSession", msg, error)
        onReleaseFailure()
        if (!stopped) {
            stop()
        }
    }

    private suspend fun runUpdateTickLoop() {
        if (!coroutineContext.isActive) {
            return
        }
        // Ticks the meter about every 100 ms with the current nanoTime; rounds outside Playback
        // are skipped, not queued.
        delay(100L)
        while (true) {
            if (mode == SessionMode.Playback) {
                runCatching { throughputMeter.tick(System.nanoTime()) }
            }
            if (!coroutineContext.isActive) {
                break
            }
            delay(100L)
        }
    }

    companion object
}
