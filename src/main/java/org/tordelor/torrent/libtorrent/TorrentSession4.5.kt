/*
 * Serves one file of a torrent as a stream source and decides how far ahead of playback it may
 * download and write to disk. The file's piece range and the completion tracker give the
 * contiguous downloaded end. Budget planning turns disk limits into a byte budget, and
 * fetchInOrder spends that budget on pending requests in deadline order. Disk pacing state lives
 * in the shared diskPace object and is only changed while holding its lock. Closing and displacing
 * work through volatile flags: confirmFile checks them before starting work, and displace waits on
 * readLock for a read that is still running.
 */
package org.tordelor.torrent.libtorrent

import cache.BudgetPlanner
import cache.DiskUsage
import cache.FileRequest
import app.cache3.PieceRange
import cache.SizeEstimator
import engine.TorrentEngine
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import nb.LogLevel
import org.tordelor.common.platform.Platform
import session.Purpose
import session.StreamOwner
import session.StreamReader
import session.StreamSource
import cache.CacheStore
import storage.SpaceCalculator

/**
 * Holds its collaborators as constructor properties and answers both as a stream source and as a
 * session listener.
 */
class TorrentSession4(
    val torrentEngine: TorrentEngine,
    val handle: HandleRef,
    val store: CacheStore,
    val owner: StreamOwner,
    val infoHash: String,
    val fileIndex: Int,
    val priority: Int,
    val metadata: TorrentMetadata,
    val pieceRange: PieceRange,
    val storageProbe: StorageProbe,
    val disk: SpaceCalculator,
    val source: TorrentSource,
    val cacheDir: File,
    val maxConnections: Int,
    val scope: CoroutineScope,
    val jobs: JobFactory,
    val notifier: ProgressNotifier,
    val onProgress: Function1<Any?, Any?>,
    val onReady: Function0<Any?>,
    val sequential: Boolean,
    val requests: Sequence<PieceRequest>,
    val onStateChanged: Function1<Any?, Any?>,
    val ignoreReserve: Boolean,
    val mutex: kotlinx.coroutines.sync.Mutex,
    val completion: PieceCompletion,
    val closeState: CloseState,
    val openState: OpenCounter,
    val deadlines: DeadlineQueue,
    val listeners: ListenerSet,
    val reservePolicy: ReservePolicy,
    val peerStats: PeerStats,
    val label: String,
    val fileLength: Long,
    val decoder: androidx.media3.decoder.ffmpeg.d_2,
    val options: SessionOptions,
    val diskPace: DiskPace,
    val trackers: TrackerSet,
    val settings: Lazy<*>,
    val sizeEstimator: SizeEstimator,
) : StreamSource, SessionListener {
    var primed: Boolean = false

    @Volatile
    var readWindow: PieceWindow? = null

    @Volatile
    var stalled: Boolean = false

    @Volatile
    var prefetchWindow: PieceWindow? = null

    @Volatile
    var seeding: Boolean = false

    @Volatile
    var cancelled: Boolean = false

    var openedAt: Long = 0L
    var pumpJob: Job? = null

    @Volatile
    var metadataReady: Boolean = false

    @Volatile
    var lastReadPosition: Long = 0L

    @Volatile
    var bufferState: BufferState? = null

    var lastPaceCheckAt: Long = 0L
    var lastError: String? = null
    var displayName: String? = null
    var logged: Boolean = false

    @Volatile
    var paceBlock: PaceBlock? = null

    @Volatile
    var released: Boolean = false

    @Volatile
    var displaced: Boolean = false

    @Volatile
    var displacedBy: Purpose? = null

    /**
     * Guards the check-then-register step in confirmFile, so a confirmation starts only after the
     * closed, displaced and engine checks have passed.
     */
    val confirmLock: Any = Any()
    /**
     * Holds the in-flight file confirmations; each one removes itself when it completes, whether
     * it succeeds, fails or is cancelled.
     */
    val fileConfirmations: ConcurrentHashMap.KeySetView<Deferred<Boolean>, Boolean> = ConcurrentHashMap.newKeySet()
    /**
     * displace takes and releases this lock only to wait for a read that still holds it.
     */
    val readLock: ReentrantLock = ReentrantLock()

    @Volatile
    var purpose: Purpose? = null

    @Volatile
    var selectedFiles: Set<Int> = emptySet()

    val pendingPieces: HashSet<Int> = HashSet()

    @Volatile
    var wantedPieces: Set<Int> = emptySet()

    val readers: AtomicInteger = AtomicInteger()

    /**
     * Each call builds a fresh reader that checks closeState to see whether the session is closed.
     */
    override fun openReader(): StreamReader {
        val defaults = ReaderDefaults(10)
        return SessionReader(this, closeState::isClosed, null, defaults)
    }

    // Byte offset up to which the file's pieces are downloaded without a gap.
    fun contiguousEnd(): Long {
        val range = pieceRange
        // Walks forward from the first piece while each piece is finished, e.g. range 10..14 with
        // 10 and 11 finished stops at 12 and returns piece 12's offset.
        var piece = range.first()
        while (piece <= range.last() && completion.isFinished(piece)) piece++
        if (piece > range.last()) {
            return fileLength
        }
        return range.pieceOffset(piece).coerceIn(0L, fileLength)
    }

    // Fetches the pending requests in the order given by [items] until [budgetBytes] is used up.
    suspend fun fetchInOrder(items: List<PieceRequest>, budgetBytes: Long): Long {
        // No items or no budget returns 0 without walking the requests sequence.
        if (items.isEmpty() || budgetBytes <= 0L) {
            return 0L
        }
        // Maps each request to its position in items; if a request appears twice, the later
        // position wins.
        val order = items.withIndex().associate { it.value to it.index }
        // Keeps only requests that are both in the session's requests and in items; items the
        // session does not hold are skipped.
        val pending = requests.filter { order.containsKey(it) }.toMutableList()
        pending.sortWith(compareBy { order[it] })
        var fetched = 0L
        for (request in pending) {
            // The budget is checked before each request, so the last one can overshoot it: with a
            // budget of 100 and two requests of 60, the method returns 120.
            if (fetched >= budgetBytes || cancelled || closeState.isClosed()) {
                break
            }
            fetched += refreshDeadline(request)
        }
        return fetched
    }

    override suspend fun diskUsage(): DiskUsage {
        val usedBytes = disk.usedBytes(cacheDir.absolutePath)
        // The reserve is subtracted only when ignoreReserve is false.
        val reservedBytes = if (!ignoreReserve) {
            // Detects the volume lazily once: the unlocked read is rechecked inside the lock, so
            // concurrent callers do not each call detect.
            var volume = storageProbe.cached
            if (volume == null) {
                synchronized(storageProbe) {
                    volume = storageProbe.cached
                    if (volume == null) {
                        volume = storageProbe.detect()
                        storageProbe.cached = volume
                    }
                }
            }
            // Removable volumes and a manual limit both mean no reserve; otherwise the reserve
            // comes from the policy's target through the size estimator.
            if (volume !is RemovableVolume && reservePolicy.manualLimit == null) {
                sizeEstimator.estimate(reservePolicy.target()).bytes
            } else {
                0L
            }
        } else {
            0L
        }
        // Cached bytes are reported only while statistics are enabled; first() suspends until the
        // progress flow emits.
        val cachedBytes: Long? = if (getStatistics().enabled) {
            store.progress.cachedBytes.first()
        } else {
            null
        }
        var netBytes = 0L
        // Net usage is floored at zero, e.g. 5 GB used with an 8 GB reserve gives 0.
        val difference = usedBytes - reservedBytes
        if (difference >= 0L) {
            netBytes = difference
        }
        val measuredBytes = store.measuredSize(infoHash, source.torrent.info.name)
        val freeBytes = disk.freeBytes(cacheDir)
        val protectedBytes = getStatistics().protectedBytes
        return DiskUsage(cachedBytes, netBytes, measuredBytes, freeBytes, protectedBytes)
    }

    fun updateDiskPace(epoch: Long, runAheadBytes: Long) {
        val bytesPerSecond = estimateInterval()
        val pace = diskPace
        val reason: PaceBlock?
        val wasEngaged: Boolean
        val engaged: Boolean
        val deadlineCount: Int
        val firstDeadline: Int?
        synchronized(pace) {
            // Finished pieces are dropped first so they no longer count as open deadlines.
            pace.deadlines.removeIf { completion.isFinished(it) }
            val ceiling = pace.ceilingBps
            // The ceiling only applies while the stream's bitrate stays within 80% of it.
            val usableCeiling: Int? = if (ceiling > 0 && bytesPerSecond != null && bytesPerSecond > 0L) {
                // Example: with a ceiling of 1000, a rate of 850 gives 4250 > 4000 and so no
                // usable ceiling, while 800 gives 4000 and keeps the ceiling.
                if (bytesPerSecond * 5 > ceiling.toLong() * 4) null else ceiling
            } else {
                null
            }
            // Checks run in a fixed order and the first match becomes the block reason; null means
            // pacing is engaged.
            reason = if (pace.closed) {
                PaceBlock.Closed
            } else if (pace.ceilingBps <= 0) {
                PaceBlock.Off
            } else if (pace.holders <= 0) {
                PaceBlock.Holder
            } else if (usableCeiling != null && bytesPerSecond != null) {
                if (pace.deadlines.isNotEmpty()) {
                    PaceBlock.Deadlines
                } else if (epoch != pace.epoch) {
                    PaceBlock.Epoch
                } else if (runAheadBytes >= (if (pace.engaged) 60L else 120L) * bytesPerSecond) {
                    null
                } else {
                    PaceBlock.Threshold
                }
            } else {
                PaceBlock.Bitrate
            }
            // Values are captured under the lock so the logging below, done outside it, sees one
            // consistent state.
            wasEngaged = pace.engaged
            pace.engaged = reason == null
            engaged = pace.engaged
            deadlineCount = pace.deadlines.size
            firstDeadline = pace.deadlines.firstOrNull()
        }
        // Example: 3,000,000 bytes ahead at 1,000,000 B/s gives 3000 ms; -1 marks an unknown rate
        // or negative run-ahead.
        val runAheadMs = if (bytesPerSecond != null && runAheadBytes >= 0L) {
            1000 * runAheadBytes / bytesPerSecond
        } else {
            -1L
        }
        // Logs only on a change between engaged and released, not on every call.
        if (engaged && !wasEngaged) {
            val msg = "Disk pace: engaged infoHash=$infoHash runAheadMs=$runAheadMs ceilingBps=${diskPace.ceilingBps}"
            Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
        }
        if (!engaged && wasEngaged) {
            val reasonName = reason?.name?.lowercase(Locale.ROOT)
            val msg = "Disk pace: released infoHash=$infoHash reason=$reasonName runAheadMs=$runAheadMs"
            Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
        }
        // The reason is stored every time it changes, but only real blocks are logged; Off and
        // engaged (null) are not.
        if (reason != paceBlock) {
            paceBlock = reason
            if (reason != null && reason != PaceBlock.Off) {
                val reasonName = reason.name.lowercase(Locale.ROOT)
                val first: Any = firstDeadline ?: "-"
                val msg = "Disk pace: blocked infoHash=$infoHash reason=$reasonName deadlines=$deadlineCount" +
                    " first=$first runAheadMs=$runAheadMs"
                Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
            }
        }
    }

    suspend fun reserveAhead(fromOffset: Long, limitBytes: Long?, pendingBytes: Long): ReserveResult {
        val usedBytes = disk.usedBytes(cacheDir.absolutePath)
        val freeBytes = disk.freeBytes(cacheDir)
        val protectedBytes = getStatistics().protectedBytes
        // Example: a 10 GB limit with 2 GB pending and 5 GB used leaves 3 GB; with no limit the
        // headroom is unbounded and free space decides.
        val headroom = if (limitBytes != null) {
            limitBytes - pendingBytes - usedBytes
        } else {
            Long.MAX_VALUE
        }
        // Free space minus protected bytes also caps the allowance, e.g. 4 GB free and 1 GB
        // protected caps it at 3 GB.
        val allowance = minOf(headroom, freeBytes - protectedBytes)
        val budget = BudgetPlanner.plan(pieceRange.layout, fromOffset, allowance)
        // A budget of zero or less, or a cancelled session, returns current usage without
        // fetching.
        if (budget.bytes <= 0L || cancelled) {
            return ReserveResult(usedBytes)
        }
        val pending = deadlines.snapshot(Long.MAX_VALUE, 0L).first
        fetchInOrder(pending, budget.bytes)
        // Usage is measured again so the result reflects what the fetches wrote.
        return ReserveResult(disk.usedBytes(cacheDir.absolutePath))
    }

    override suspend fun confirmFile(request: FileRequest): Boolean {
        val confirmation: Deferred<Boolean>
        synchronized(confirmLock) {
            // Once closed, displaced or stopped, the method returns false without starting a
            // check.
            if (closeState.isClosed() || displaced || !torrentEngine.isRunning()) {
                return false
            }
            // Starting and registering happen under the lock, so the set holds every confirmation
            // that has started.
            confirmation = scope.async { checkFile(request) }
            fileConfirmations.add(confirmation)
            confirmation.invokeOnCompletion { fileConfirmations.remove(confirmation) }
            confirmation.start()
        }
        // The wait happens outside the lock so other confirmations are not blocked; a failure in
        // checkFile is thrown from here.
        return confirmation.await()
    }

    fun displace(byFileIndex: Int?, requested: Purpose) {
        // The job is built before the session closes and is passed to closeSession.
        val job = jobs.create(source.media)
        val msg = "Session displaced: infoHash=$infoHash fileIndex=$fileIndex purpose=$purpose" +
            " opens=${openState.opens.get()} by fileIndex=$byFileIndex purpose=$requested"
        Platform.current().log(LogLevel.Warn, "TorrentSession", msg, null)
        // displacedBy is written before the volatile displaced flag, so any thread that sees
        // displaced true also sees who displaced it.
        displacedBy = requested
        displaced = true
        // An owner index of -1 leaves the session with no owner.
        openState.ownerIndex.set(-1)
        closeSession(job, true, false)
        // Waits for a read that still holds the lock to finish.
        val lock = readLock
        lock.lock()
        lock.unlock()
    }
}
