/*
 * Runs one torrent file's streaming session. It decides which pieces must stay, moves the release
 * edge behind playback, frees cache when the budget runs over, logs tracker state once when the
 * swarm dies, and admits or refuses memory-backed show requests for other files. State is shared
 * across threads through volatile fields and a few locks: windowLock serializes behind-edge moves,
 * showLock serializes show handling, and behindEdge's own monitor guards its value. reconcileCache
 * sets behindPieces before it calls updateBehindEdge, so each edge move uses the fresh count. The
 * final figures end up in cacheStatus.
 */
package org.tordelor.torrent.libtorrent

import app.cache2.AppContext
import cache.CacheStatus
import cache.ClaimResult
import cache.FileSizes
import cache.StorageSnapshot
import cache.TrackedUsage
import delivery.PendingDelivery
import diagnostics.formatDecision
import keys.cacheKey
import kotlinx.coroutines.withContext
import nb.LogLevel
import org.tordelor.common.platform.Platform
import org.libtorrent4j.TorrentHandle
import pieces.CacheBudget
import app.cache3.FileLayout
import app.cache3.HeadTailPlan
import org.tordelor.torrent.libtorrent.PieceFilter
import app.cache3.PieceRange
import pieces.PieceSnapshot
import pieces.ReadRequest
import pieces.Retention
import pieces.SegmentQueue
import app.cache3.Thresholds
import planning.planAheadRelease
import planning.planBehindRelease
import ratelimit.RateLimiter
import reactive.StateSource
import segments.SegmentStore
import app.torrent2.OwnerPurpose
import session.SessionListener
import session.ShowRequest
import session.StorageKind
import app.torrent2.TorrentEngineConfig
import session.TorrentSession
import settings.SettingsHolder
import stats.PieceStats
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Acts both as the session object and as the piece listener. It receives piece reads and idle
 * callbacks and passes piece-priority changes on through applyPieceChanges.
 */
class TorrentSession4(
    val handle: TorrentHandle,
    val events: TorrentEvents,
    val cacheManager: AppContext,
    val config: TorrentEngineConfig,
    val infoHash: String,
    val fileIndex: Int,
    val ownerId: Int,
    val memoryStore: MemoryStore?,
    val pieceLayout: FileLayout,
    val cacheDir: File,
    val resumeStore: ResumeStore,
    val fileSizes: FileSizes,
    val peerPolicy: PeerPolicy,
    val descriptor: MediaDescriptor,
    val dataFile: File,
    val storageSnapshot: StateSource<StorageSnapshot>,
    val alerts: AlertRouter,
    val onProgress: (Int) -> Unit,
    val allowsUpload: Boolean,
    val callbacks: SegmentStore?,
    val isPieceHeld: (Int) -> Boolean,
    val sessionMeta: Lazy<*>,
    val stateMutex: kotlinx.coroutines.sync.Mutex,
    val finishedPieces: FinishedPieces,
    val controlGate: ControlGate,
    val settingsHolder: SettingsHolder,
    val pieceStats: PieceStats?,
    val storageKind: StorageKind,
    val peerGate: PeerGate,
    val segmentPool: SegmentPool,
    val behindEdge: BehindEdge,
    val edgeTracker: EdgeTracker,
    val readTarget: ReadTarget,
    val rateLimiter: RateLimiter,
    override val id: String,
    val createdAt: Long,
    val swarmHealth: SwarmHealth,
    val transferStats: TransferStats,
    val pieceFilter: PieceFilter,
    val segmentQueue: SegmentQueue,
) : TorrentSession, PieceListener {

    @Volatile
    var stallMonitor: StallMonitor? = null

    @Volatile
    var listener: SessionListener? = null

    @Volatile
    var closed: Boolean = false

    /**
     * Any piece inside this range counts as needed in isPieceNeeded.
     */
    var pinnedRange: PieceRange? = null

    @Volatile
    var paused: Boolean = false

    @Volatile
    var pendingDelivery: PendingDelivery? = null

    @Volatile
    var cacheStatus: CacheStatus? = null

    @Volatile
    var swarmDeadReported: Boolean = false

    @Volatile
    var accepting: Boolean = false

    var progress: ProgressTracker? = null

    @Volatile
    var lastActivityMs: Long = 0L

    @Volatile
    var activeShow: MemoryShow? = null

    @Volatile
    var readWindow: PieceRange? = null

    /**
     * Key of the last refusal that was logged, formed as reason, file index and owner. It
     * suppresses repeated log lines for the same refusal.
     */
    var lastRefusal: String? = null

    var started: Boolean = false

    @Volatile
    var prioritiesApplied: Boolean = false

    @Volatile
    var connectedPeers: Int = 0

    @Volatile
    var lastRequest: ReadRequest? = null

    @Volatile
    var displaced: Boolean = false

    @Volatile
    var finishing: Boolean = false

    val stateLock = Any()

    val requestedPieces: ConcurrentHashMap.KeySetView<Int, Boolean> = ConcurrentHashMap.newKeySet()

    @Volatile
    var retention: Retention? = null

    val pendingPieces: ConcurrentHashMap.KeySetView<Int, Boolean> = ConcurrentHashMap.newKeySet()

    val windowLock = ReentrantLock()

    @Volatile
    var mode: OwnerPurpose? = null

    val touchedPieces = HashSet<Int>()

    /**
     * Read under showLock in onShowRequest. A file with no entry here is refused with reason
     * "file".
     */
    val fileLayouts = LinkedHashMap<Int, FileLayout>()

    val showLock = Any()

    val shows = CopyOnWriteArrayList<MemoryShow>()

    // Number of pieces kept behind the playback position.
    @Volatile
    var behindPieces: Int = 0

    /**
     * requestBreak casts this to a nullable set of piece indices before passing it to the
     * transition.
     */
    @Volatile
    var cacheSnapshot: Any? = null

    @Volatile
    var lastSnapshot: PieceSnapshot? = null

    /**
     * Pieces in this set are always needed. The set is also passed to the behind-edge and target
     * transitions so those pieces are left out of the changes.
     */
    @Volatile
    var protectedPieces: Set<Int> = emptySet()

    /**
     * The piece at this index is always reported as needed.
     */
    @Volatile
    var currentPiece: Int = 0

    @Volatile
    var lastSaveMs: Long = 0L

    companion object

    /**
     * Sets the flag before querying trackers, so later calls do nothing even when the query fails.
     * runCatching turns a failed query into null, and then no log line is written. An entry
     * without an endpoint reports -1 fails and an empty message. Zero fails marks that tracker as
     * working.
     */
    fun reportSwarmDead() {
        if (!swarmDeadReported) {
            swarmDeadReported = true
            val trackers = runCatching {
                handle.trackers().map { entry ->
                    val v1Hash = entry.endpoints().firstOrNull()?.infohashV1()
                    TrackerStatus(
                        v1Hash?.fails() ?: -1,
                        entry.url(),
                        v1Hash?.message() ?: "",
                        v1Hash?.fails()?.toInt() == 0,
                        v1Hash?.updating() ?: false,
                    )
                }
            }.getOrNull()
            if (trackers != null) {
                // Lists at most four trackers. With seven trackers the message shows four entries
                // followed by " (+3)".
                val msg = if (trackers.isEmpty()) {
                    "Swarm dead, trackers: \u043d\u0435\u0442 \u043d\u0438 \u043e\u0434\u043d\u043e\u0433\u043e \u2014 \u0440\u043e\u0439 \u0442\u043e\u043b\u044c\u043a\u043e \u0438\u0437 DHT"
                } else {
                    "Swarm dead, trackers: " +
                        trackers.take(4).joinToString("; ") { "${it.url} fails=${it.fails} ${it.message}" } +
                        (if (trackers.size > 4) " (+${trackers.size - 4})" else "")
                }
                Platform.current().log(LogLevel.Warn, "TorrentSession", msg, null)
            }
        }
    }

    /**
     * Returns true when any one of these holds: the piece is the current one, it is protected or
     * reserved, it lies in the read window or the pinned range, isPieceHeld accepts it, or the
     * piece guard protects it. It returns false only when none of them hold.
     */
    fun isPieceNeeded(piece: Int): Boolean {
        if (piece != currentPiece) {
            if (piece !in protectedPieces && !isPieceReserved(piece)) {
                val window = readWindow
                if (window == null || piece !in window) {
                    val pinned = pinnedRange
                    if ((pinned == null || piece !in pinned) && !isPieceHeld(piece) && !pieceGuard().protects(piece)) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Counts a read only when stats exist and the piece already has a counter. Other pieces are
     * ignored.
     */
    override fun onPieceRead(piece: Int) {
        val stats = pieceStats ?: return
        synchronized(stats) {
            stats.counters[piece]?.let { it.reads++ }
        }
    }

    // No work is needed here for this session.
    override fun onIdle() {}

    /**
     * The new edge is max(firstPiece, playPiece - behindPieces). With the first piece at 100 and
     * 20 behind pieces, play at 150 gives 130 and play at 110 is clamped to 100. A negative play
     * piece or behind count leaves the edge unchanged. The old value is swapped under behindEdge's
     * monitor so the diff starts from the exact previous edge.
     */
    fun updateBehindEdge(playPiece: Int) {
        windowLock.withLock {
            val behind = behindPieces
            if (playPiece >= 0 && behind >= 0) {
                val first = pieceLayout.firstPiece()
                val fileRange = PieceRange(first, pieceLayout.lastPiece())
                val edge = maxOf(first, playPiece - behind)
                val previous = synchronized(behindEdge) {
                    val old = behindEdge.value
                    behindEdge.value = edge
                    old
                }
                if (previous != edge) {
                    val pieces = behindEdgeChanges(fileRange, previous, edge, finishedPieces::isFinished, protectedPieces)
                    val msg = "Behind edge: infoHash=$infoHash from=$previous to=$edge"
                    applyPieceChanges("readWindow", pieces)
                    // Logs the first placement, when the previous edge is negative, and any move
                    // that changes more than one piece.
                    if (previous < 0 || pieces.size > 1) {
                        Platform.current().log(LogLevel.Info, "TorrentSession", "$msg written=${pieces.size}", null)
                    }
                }
            }
        }
    }

    /**
     * behindExtra is 10% of the total budget. With a total of 1,000,000,000, behindBytes of
     * 50,000,000 and a piece length of 4,194,304, the sum is 150,000,000, which rounds up to 36
     * behind pieces.
     */
    suspend fun reconcileCache(budget: CacheBudget, reportedBytes: Long, quota: Long?, playPiece: Int, rate: Long) {
        var usedBytes = reportedBytes
        val total = budget.total
        val behindConfig = config.behindBytes
        val behindExtra = if (total <= 0L) 0L else 10L * total / 100
        val pieceLength = pieceLayout.pieceLength.toLong()
        behindPieces = ((maxOf(0L, behindExtra + behindConfig) + pieceLength - 1L) / pieceLength).toInt()
        updateBehindEdge(playPiece)
        // Three times the rate, with the rate floored at 30,000,000. A rate of 10,000,000
        // therefore gives 90,000,000.
        val aheadBytes = maxOf(rate, 30000000L) * 3000L / 1000
        val pending = pendingBlocks()
        // With 100 pending blocks and the floored rate, the reserve is 1,638,400 + 30,000,000 =
        // 31,638,400. A total of 1,000,000,000 then gives a soft limit of 968,361,600 and a hard
        // limit of 878,361,600.
        val reserveBytes = (if (pending < 0L) 0L else pending) * 16384L + maxOf(rate, 30000000L) * 1000L / 1000
        val softLimit = total - reserveBytes
        val hardLimit = softLimit - aheadBytes
        val thresholds = Thresholds(total, softLimit, hardLimit)
        updateThresholds(hardLimit, total)
        val allocation = budget.allocate(reserveBytes, aheadBytes)
        val toFree = allocation.excess
        var released = 0L
        // Tries pool segments and pieces behind playback first. Pieces ahead of the anchor are
        // tried only when that frees nothing.
        if (toFree > 0L && !closed) {
            val fileRange = PieceRange(pieceLayout.firstPiece(), pieceLayout.lastPiece())
            val candidates = segmentPool.collect(Long.MAX_VALUE, 0L).pieces +
                planBehindRelease(
                    playPiece, fileRange, retention, ::segmentReleasablePiece,
                    behindExtra, behindConfig, Long.MAX_VALUE, 0L, pieceLayout.pieceLength,
                ).pieces
            released = releasePieces(candidates, toFree)
            if (released == 0L && !closed) {
                // Uses the cache target's anchor, or else the last piece of the read window. If
                // neither exists, nothing ahead is released.
                val anchor = readTarget.cacheTarget?.anchor ?: readWindow?.last
                if (anchor != null) {
                    // Takes 5% of the total or aheadBytes plus one piece, whichever is larger. For
                    // a total of 1,000,000,000 this gives max(50,000,000, 94,194,304) =
                    // 94,194,304.
                    val margin = maxOf(maxOf(0L, total) * 5L / 100, aheadBytes + pieceLayout.pieceLength)
                    val used = budget.used
                    val claim = cacheManager.claimSpace(
                        infoHash,
                        usedBytes,
                        maxOf(used + thresholds.total - thresholds.hard, thresholds.total) + margin - used,
                        total,
                        margin,
                    )
                    val claiming = claim == ClaimResult.Claiming
                    // Skip the ahead release while the claim is pending and usage is below the soft limit.
                    if (!(thresholds.total < 0L || claiming && budget.used <= thresholds.soft)) {
                        // Reuses the same toFree target. Its result replaces the earlier zero in
                        // released.
                        val ahead = planAheadRelease(
                            anchor, fileRange, retention, ::segmentReleasablePiece,
                            Long.MAX_VALUE, 0L, pieceLayout.pieceLength,
                        ).pieces
                        released = releasePieces(ahead, toFree)
                    }
                }
            }
        }
        // Tracked usage is only looked up after something was freed. The lookup key is built from
        // the media source id and the data file name, and a missing entry keeps the reported
        // bytes.
        val storage = if (released > 0L) storageSnapshot().state as? TrackedUsage else null
        if (storage != null) {
            val tracked = storage.usage[cacheKey(descriptor.media.source.id, dataFile.name)]
            if (tracked != null) {
                usedBytes = tracked
            }
        }
        // When tracked storage is available, foreign bytes are the used bytes minus the segment
        // files on disk, floored at zero.
        val foreign = if (storage == null) {
            budget.foreignBytes
        } else {
            maxOf(0L, usedBytes - segmentBytesOnDisk())
        }
        // The sixth value is the shortfall, max(0, toFree - released). The last flag is true when
        // freeing was needed but nothing was released.
        cacheStatus = CacheStatus(
            allocation.limit,
            usedBytes,
            total,
            quota,
            0L,
            maxOf(0L, toFree - released),
            foreign,
            Platform.current().currentTimeMillis(),
            false,
            toFree > 0L && released == 0L,
        )
    }

    /**
     * Computes the data file's on-disk size on the manager's IO context. It returns 0 in playback
     * mode, when displaced, or once the control gate has finished.
     */
    override suspend fun handleMessage(): Long {
        if (mode != OwnerPurpose.Playback && !displaced && !controlGate.isFinished()) {
            val manager = cacheManager
            val file = dataFile
            return withContext(manager.ioContext) { manager.sizeOnDisk(file) }
        }
        return 0L
    }

    /**
     * Stores the new cache target first and then applies only the difference between the old and
     * new targets. Finished and protected pieces and the cache snapshot shape that difference.
     */
    fun requestBreak(budget: ReadWindow) {
        val old = readTarget.cacheTarget
        readTarget.cacheTarget = budget
        applyPieceChanges(
            "desiredTransition",
            ReadTarget.transition(old, budget, finishedPieces::isFinished, protectedPieces, cacheSnapshot as Set<Int>?),
        )
    }

    /**
     * Sums the file sizes of every segment from offset 0 to the end of the index bounds, counting
     * an unknown size as 0. It throws IllegalStateException when there is no segment store.
     */
    fun segmentBytesOnDisk(): Long {
        val store = checkNotNull(callbacks)
        val index = store.index
        var total = 0L
        for (file in index.segments(0L, index.bounds.end).map { store.fileFor(it) }) {
            total += fileSizes.sizeOf(file) ?: 0L
        }
        return total
    }

    override fun onShowRequest(request: ShowRequest) {
        synchronized(showLock) {
            var layout: FileLayout? = fileLayouts[request.fileIndex]
            // The session's own file is treated as having no layout, so requests for it are
            // refused with reason "file".
            if (layout == null || request.fileIndex == fileIndex) {
                layout = null
            }
            // Reasons are chosen in this order: "not-memory-show" unless this is memory-backed
            // playback, then "not-live", then "file", then "file-priorities" until priorities are
            // applied.
            val reason = if (mode == OwnerPurpose.Playback && storageKind == StorageKind.Memory && memoryStore != null) {
                if (!isDetached() && !controlGate.isFinished() && !displaced) {
                    if (layout == null) {
                        "file"
                    } else if (!prioritiesApplied) {
                        "file-priorities"
                    } else {
                        null
                    }
                } else {
                    "not-live"
                }
            } else {
                "not-memory-show"
            }
            if (reason != null) {
                val key = "$reason ${request.fileIndex} ${request.owner}"
                // Log each distinct refusal only once.
                if (lastRefusal != key) {
                    lastRefusal = key
                    val msg = formatDecision("refused", reason, request.fileIndex, request.owner, null, 0, 0, 0, "-") +
                        " owner=$ownerId infoHash=$infoHash"
                    Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
                }
            } else {
                // Clearing the key lets a later repeat of an earlier refusal be logged again.
                lastRefusal = null
                val current = activeShow?.takeIf { it.state() != ShowState.Withdrawn }
                // A repeat request for the file already being shown is ignored. A different file
                // withdraws the old show and returns its pieces to the pool.
                if (current != null && current.fileIndex == request.fileIndex) {
                    return
                }
                activeShow?.withdraw("replaced", ::poolPieces)
                val target = checkNotNull(layout)
                // The byte counts are clamped to [1, size]. With a size of 10,000,000 and
                // headBytes of 3,000,000, the head runs from the first piece to the piece holding
                // byte 2,999,999.
                val headBytes = config.headBytes.coerceIn(1L, target.size)
                val head = PieceRange(target.firstPiece(), target.pieceAt(headBytes - 1L))
                val tailBytes = config.tailBytes.coerceIn(1L, target.size)
                // The tail runs from the piece holding byte size - tailBytes to the last piece.
                // The plan's tail may be null, and then the show gets an empty tail list.
                val tail = HeadTailPlan.of(head, PieceRange(target.pieceAt(target.size - tailBytes), target.lastPiece()), target).tail
                val show = MemoryShow(
                    request.fileIndex,
                    request.owner,
                    PieceRange(pieceLayout.firstPiece(), pieceLayout.lastPiece()),
                    target,
                    ShowHooks(this, request.fileIndex),
                    tail?.pieces()?.toList() ?: emptyList(),
                )
                shows.add(show)
                activeShow = show
                // Reserves the target file's whole piece range for this owner in the memory store.
                memoryStore?.reservations?.reserve(ownerId, PieceRange(target.firstPiece(), target.lastPiece()))
            }
        }
    }
}
