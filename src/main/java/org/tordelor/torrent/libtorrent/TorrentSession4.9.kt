/*
 * Holds the state of one file within a torrent session and the operations on it: storage checks,
 * writing to the pack ledger, capacity math, handing out piece requests, detaching and checking
 * whether a range is ready. Most mutable fields are @Volatile because different threads read them.
 * nextRequest runs under the shared lock, while detach asserts that it runs on the torrent thread.
 * recordPackLedger builds an optional ledger entry from packCompleted, readWindow and exitPosition
 * and writes it, with the held and required pieces, in one transaction. detach removes the handle
 * and runs the state callback. When a cache store exists, it then marks the session stopped and
 * schedules a cache job under the store's monitor.
 */
package org.tordelor.torrent.libtorrent

import androidx.media3.decoder.ffmpeg.d_2
import cachejob.CacheRequest
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.libtorrent4j.TorrentHandle
import jni.TorrentInfo
import jobs.JobRunner
import jobs.LedgerRecordTask
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import ledger.LedgerTransaction
import metrics.MetricsSink
import model.FileSpan
import model.LedgerSnapshot
import app.cache3.PieceRange
import model.ReadWindow
import model.TorrentError
import nb.LogLevel
import org.tordelor.common.platform.Platform
import request.PieceRequest
import session.SessionException
import session.SessionMonitor
import session.SessionSettings
import session.TorrentSession
import sql.TransactionDriver
import storage.StoragePolicy
import threading.TorrentThread
import transfer.TransferMonitor
import work.WorkHandle

/**
 * The session acts both as a TorrentSession and as a TorrentListener, and lock is the monitor
 * nextRequest synchronizes on.
 */
class TorrentSession4(
    val handle: TorrentHandle,
    val engine: TorrentEngine,
    val settings: SessionSettings,
    val infoHash: String,
    val fileIndex: Int,
    val fileCount: Int,
    val cacheStore: CacheStore?,
    val fileSpan: FileSpan,
    val torrentInfo: TorrentInfo,
    val sessionSlot: Int,
    val storagePolicy: StoragePolicy,
    val packLedger: PackLedger,
    val onReleased: Function0<Any?>,
    val storageGate: StorageGate?,
    val onProgress: Function2<Any?, Any?, Any?>,
    val onPiece: (Int) -> Boolean,
    val storageTarget: StorageTarget?,
    val lock: Any,
    val filePriorityAlerted: CompletableDeferred<Unit>,
    val filePriorityAlerts: MutableStateFlow<Int>,
    val pieceTracker: PieceTracker,
    val jobRunner: JobRunner,
    val monitor: SessionMonitor,
    val observer: SessionObserver,
    val requiredPieces: Set<Int>,
    val events: SessionEvents,
    val stats: SessionStats,
    val pieceHolds: PieceHolds,
    val metrics: MetricsSink,
    val transferMonitor: TransferMonitor,
    val decoderHook: d_2,
    val coordinator: SessionCoordinator,
    val cleanup: SessionCleanup,
    val sequence: AtomicInteger,
    val closing: AtomicBoolean,
    val createdAt: Long,
) : TorrentSession, TorrentListener {

    lateinit var retained: d9.q

    @Volatile
    var packCompleted: Boolean? = null

    @Volatile
    var filePriorityChanged: Boolean = false

    @Volatile
    lateinit var updatedInfo: TorrentInfo

    @Volatile
    var storageUnavailable: Boolean = false

    @Volatile
    lateinit var pendingWork: WorkHandle

    @Volatile
    var initialized: Boolean = false

    lateinit var link: SessionLink

    @Volatile
    var stopped: Boolean = false

    lateinit var statusText: String

    /**
     * When true, the required and extra pieces are left out of the ledger write, so only the held
     * pieces are recorded.
     */
    @Volatile
    var ignorePieces: Boolean = false

    @Volatile
    var suspended: Boolean = false

    @Volatile
    var finished: Boolean = false

    @Volatile
    var exitPosition: Long = 0L

    @Volatile
    lateinit var readWindow: ReadWindow

    @Volatile
    var extraPieces: Set<Int> = emptySet()

    @Volatile
    var retryCount: Int = 0

    @Volatile
    var pendingResult: Any? = null

    @Volatile
    var memoryPoolPieces: Set<Int> = emptySet()

    @Volatile
    var queuedRequests: Int = 0

    suspend fun verifyStorage(range: PieceRange, strict: Boolean) {
        // Without a storage target no check is made, but with one storageGate must be non-null or
        // checkNotNull throws IllegalStateException.
        val target = storageTarget ?: return
        val gate = checkNotNull(storageGate)
        if (!gate.check(target, range, strict)) {
            throw SessionException(TorrentError.StorageUnavailable)
        }
    }

    override fun onClosed() {
        // Completing is one-shot, so later closes leave the deferred as it is, while the counter
        // still rises so collectors see a new value on each alert.
        filePriorityAlerted.complete(Unit)
        filePriorityAlerts.value = filePriorityAlerts.value + 1
        filePriorityChanged = true
        postLog("file-priority-alert")
        emitAlert("alert")
    }

    fun ensureStorageAvailable() {
        if (storageUnavailable) {
            throw SessionException(TorrentError.StorageUnavailable)
        }
    }

    /**
     * Writes the current pack state and the held pieces to the pack ledger.
     * Returns false when the write failed.
     */
    fun recordPackLedger(): Boolean {
        val completed = packCompleted
        // A null packCompleted yields a null entry, and the ledger task then records pieces only.
        val entry = if (completed != null) {
            LedgerEntry(fileIndex, readWindow.head.last, exitPosition, completed)
        } else {
            null
        }
        // For example, required {1,2} and extra {3} give {1,2,3}, and the held pieces are added to
        // this below.
        val pieces = if (ignorePieces) emptySet() else requiredPieces + extraPieces
        val result = runCatching {
            val ledger = packLedger
            val holds = pieceHolds
            // The keys are copied under the holds lock so the set cannot change while it is being
            // combined.
            val heldSet = synchronized(holds.lock) {
                holds.holds.keys.toSet()
            }
            val allPieces = heldSet + pieces
            val database = ledger.database
            val task = LedgerRecordTask(ledger, entry, allPieces, database, 2)
            var snapshot = (database.driver as TransactionDriver)
                .transaction(ledger.context, LedgerTransaction(database, ledger, task, 15)) as LedgerSnapshot?
            if (snapshot == null) {
                snapshot = LedgerSnapshot.EMPTY
                ledger.ready = CompletableDeferred(false)
            }
            snapshot
        }
        result.onSuccess { snapshot ->
            if (entry != null) {
                // seq is logged as null when the snapshot has no record for this file.
                val record = snapshot.records[fileIndex]
                val seq = record?.sequence
                val msg = "Pack ledger record: infoHash=$infoHash fileIndex=$fileIndex completed=${entry.completed}" +
                    " exit=${entry.exitPosition} headLast=${entry.headLast} seq=$seq"
                Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
            }
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            val msg = "Pack ledger record failed: infoHash=$infoHash $error"
            Platform.current().log(LogLevel.Warn, "TorrentSession", msg, null)
        }
        // Any exception, including a failed cast of the driver, is logged and reported as false
        // instead of thrown.
        return result.isSuccess
    }

    // Capacity left after a 10% margin of the total size, the reserved bytes and the pooled pieces.
    fun availableBytes(capacity: Long, totalSize: Long): Long {
        val store = cacheStore
        val reserved = if (store != null) store.stats.reservedBytes else settings.reservedBytes
        val pooled = memoryPoolPieces.size.toLong() * fileSpan.pieceLength
        // For example, capacity 1000, totalSize 500 (margin 50 by integer division), reserved 100
        // and 2 pooled pieces of 200 leave 1000-50-100-400 = 450.
        val available = capacity - (if (totalSize <= 0L) 0L else totalSize * 10L / 100) - reserved - pooled
        // Negative results are clamped to zero.
        if (available < 0L) {
            return 0L
        }
        return available
    }

    override fun nextRequest(): PieceRequest? {
        return synchronized(lock) {
            // Under the lock, no request is taken unless the session is ready, open, not suspended
            // and not preparing.
            if (isReady2() && isOpen() && !suspended && !isPreparing()) {
                getRateLimiter().take(SessionCallback(this, 0))
            } else {
                null
            }
        }
    }

    fun detach(silent: Boolean) {
        // Every step below must run on the torrent thread.
        TorrentThread.assertCurrent()
        (engine.handleRegistry.delegate as HandleRegistry).remove(handle)
        // The callback mode is 1 without a cache store and 2 with one.
        val mode = if (cacheStore == null) 1 else 2
        val onDetached = SessionStateCallback(this, mode, 0)
        TorrentThread.assertCurrent()
        onDetached.invoke()
        // Without a cache store, detach ends here, and stopped is never set.
        val store = cacheStore ?: return
        if (!silent) {
            val onNotify = SessionCallback(this, 11)
            TorrentThread.assertCurrent()
            onNotify.invoke()
        }
        // stopped is set before the memory pool is persisted and the cache job is scheduled.
        stopped = true
        TorrentThread.assertCurrent()
        persistMemoryPool(memoryPoolPieces)
        TorrentThread.assertCurrent()
        val span = fileSpan
        // The request covers the file's first to last piece, with poolPieces passed as the
        // callback.
        val request = CacheRequest(
            infoHash,
            PieceRange(span.firstPiece(), span.lastPiece()),
            span.pieceLength,
            ::poolPieces,
        )
        synchronized(store) {
            // The generation is bumped and the job is stored under the store's monitor, so the job
            // stays paired with the generation it was scheduled for.
            val generation = store.nextGeneration()
            store.generation = generation
            val job = store.scheduler.schedule(store.key, request, generation)
            val deadline = store.deadline
            job.a(store.listener, deadline)
            store.job = job
        }
    }

    // True when every piece of the range is tracked, not pinned, present in the sidecar and not filtered.
    fun isRangeReady(range: PieceRange): Boolean {
        val filter = readPieceState()
        val present = PieceBitmap.predicate(getSidecarBytes())
        // The loop returns false at the first piece that fails a test; an empty range yields true.
        for (number in range.span().pieces) {
            val piece = number.toInt()
            if (pieceTracker.isTracked(piece) && !isPinned(piece) && present(piece) && !filter.contains(piece)) {
                continue
            }
            return false
        }
        return true
    }

    fun queuedRequestCount(): Int {
        // Reads the volatile counter without taking the lock.
        return queuedRequests
    }
}
