/*
 * Runs one torrent stream on top of a libtorrent handle, holding the handle, caches, planners and
 * trackers that the rest of the streaming code shares. startSession must run first: it stamps the
 * creation clocks and resets the current piece, then launches the spill, stats, disk prewarm and
 * prefetch coroutines on the shared scope. seekTo drops every outstanding deadline and cached
 * read, plans which pieces to restore, moves the current piece and generation forward, and
 * requests pieces from the new read-ahead target. logMemoryStats gathers process, JVM, native,
 * disk and read-latency figures into one log line, updating its own delta counters on each call.
 * Player and engine callbacks (compact, reset, onAlert, onStateChanged) feed flags and events into
 * the gate, warmup, ranker, alert queue and network state.
 */
package org.tordelor.torrent.libtorrent

import android.os.Debug
import androidx.media3.decoder.ffmpeg.d_2
import cache.ReadCache
import core.Cell
import engine.ByteSample
import engine.TorrentHandleRef
import events.StateEvents
import hints.PendingReads
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import limits.LimitSettings
import nb.LogLevel
import org.tordelor.common.platform.Platform
import media.MediaSource
import plan.PieceMap
import plan.RestorePlanner
import plan.StartTracker
import plan.TransitionPlan
import proc.ProcFields
import progress.ProgressState
import session.PlayerMemory
import session.SessionConfig
import session.SessionMode
import session.StorageMode
import session.StreamSession
import spill.SpillHolder
import trace.Tracer
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Implements both the stream session seen by the player and the piece tracker, so one object
 * receives player callbacks, engine alerts and piece bookkeeping; every collaborator is injected,
 * and the class builds none of them itself.
 */
class TorrentSession(
    val handle: TorrentHandleRef,
    val engine: TorrentEngine,
    val config: SessionConfig,
    val infoHash: String,
    val overrideSource: ExternalSource?,
    val pieceMap: PieceMap,
    val cacheRoot: File?,
    val seedMode: Boolean,
    val limits: LimitSettings,
    val engineEvents: StateEvents,
    val ready: CompletableDeferred<Unit>,
    val scope: CoroutineScope,
    val spillCache: SpillCache?,
    val restorePlanner: RestorePlanner,
    val startTracker: StartTracker,
    val pieceProgress: PieceProgress,
    val readCache: ReadCache,
    val lifecycle: Lifecycle,
    val prefetcher: Prefetcher?,
    val readHints: PendingReads,
    val readStats: ReadStats,
    val storageMode: StorageMode,
    val requestLog: RequestLog,
    val seekTracker: SeekTracker,
    val warmup: WarmupPolicy?,
    val spillHolder: SpillHolder,
    val peerRanker: PeerRanker?,
    val flushLatency: FlushLatency,
    val mediaSource: MediaSource,
    val name: String,
    val size: Long,
    val decoderGate: d_2,
    val diskWatch: DiskWatch,
    val alertQueue: AlertQueue,
    val networkState: NetworkState,
    val deadlineQueue: DeadlineQueue,
    val handover: CompletableDeferred<Unit>,
    val lastDownloadSample: ByteSample,
    val readBackDelta: DeltaCounter,
    val writtenDelta: DeltaCounter,
    val retryPolicy: RetryPolicy,
    val stateCell: Cell,
    val statsJob: Job
) : StreamSession, PieceTracker {

    @Volatile
    var pendingSeek: PendingSeek? = null

    @Volatile
    var seekGeneration: Long = 0L

    @Volatile
    var monitorJob: Job? = null

    @Volatile
    var playerMemory: PlayerMemory? = null

    @Volatile
    var downloadSample: ByteSample? = null

    var memoryLogCount: Long = 0L

    var memoryLogMaxUs: Long = 0L

    @Volatile
    var progressState: ProgressState? = null

    @Volatile
    var startClock: Long = 0L

    @Volatile
    var lastActivity: Long = 0L

    @Volatile
    var bufferState: BufferState? = null

    var lastLogNs: Long = 0L

    var started: Boolean = false

    var lastFlushNs: Long = 0L

    @Volatile
    var closed: Boolean = false

    @Volatile
    var transitionPlan: TransitionPlan? = null

    @Volatile
    var seekOffset: Long = 0L

    var stalled: Boolean = false

    @Volatile
    var currentByteCount: Long = 0L

    @Volatile
    var sessionCreatedMs: Long = 0L

    @Volatile
    var sessionCreatedNs: Long = 0L

    @Volatile
    var mode: SessionMode? = null

    @Volatile
    var seekExtra: Any? = null

    @Volatile
    var protectedPieces: Set<Int> = emptySet()

    @Volatile
    var currentPiece: Int = 0

    val pendingOffsets = LinkedHashSet<Long>()

    val requestedPieces: ConcurrentHashMap.KeySetView<Int, Boolean> = ConcurrentHashMap.newKeySet()

    val deadlinePieces: ConcurrentHashMap.KeySetView<Int, Boolean> = ConcurrentHashMap.newKeySet()

    val deadlineLock = Any()

    val activeReads = AtomicInteger()

    /**
     * Returns the earliest inserted offset still pending, or null when the set is empty; the lock
     * is released before returning.
     */
    fun firstPendingOffset(): Long? {
        val offset: Long?
        synchronized(pendingOffsets) {
            offset = pendingOffsets.firstOrNull()
        }
        return offset
    }

    override val eventScope: StateEvents
        get() = engineEvents

    override fun compact() {
        // Sets b on the decoder gate under the gate's own monitor, logs the elapsed time since
        // sessionCreatedMs, then completes handover; completing an already completed deferred has
        // no further effect.
        val gate = decoderGate
        synchronized(gate) {
            gate.b = true
        }
        val message = "Player handover: infoHash=$infoHash sinceStartMs=${System.currentTimeMillis() - sessionCreatedMs}"
        Platform.current().log(LogLevel.Info, "TorrentSession", message, null)
        handover.complete(Unit)
    }

    /**
     * A non-null deadline replaces the seek tracker's window with one that starts and ends at
     * progress, before the transition step below reads it.
     */
    fun seekTo(offset: Long, additionalPieces: SeekWindow?, progress: Int, deadline: Int?) {
        if (deadline != null) {
            seekTracker.current = SeekWindow(progress, progress, deadline, null)
        }
        // Drops every piece deadline held by libtorrent before the local deadline and cache state
        // is cleared, so no old deadline outlives the seek.
        handle.swig.clear_piece_deadlines()
        synchronized(deadlineLock) {
            val cache = spillCache
            cache?.blocks?.keys?.toList()?.sorted()
            deadlinePieces.clear()
            val readCache = readCache
            synchronized(readCache) {
                readCache.entries.clear()
                // Entries are cleared and the generation raised under the cache's own lock, so the
                // cache's generation number after a seek always differs from the one before it.
                readCache.generation += 1L
            }
            cache?.blocks?.clear()
            if (cache != null) {
                // A registered tracer is never of the expected type in this build.
                if (Tracer.active.get() != null) {
                    throw ClassCastException()
                }
            }
        }
        val queue = deadlineQueue
        synchronized(queue) {
            // Queued deadline work for the old position is discarded under the queue's lock.
            queue.pending.clear()
        }
        // Restore pieces come from a snapshot of the requested pieces, the protected set and the
        // finished check; they are submitted before the position fields change.
        val restore = restorePlanner.restorePieces(requestedPieces.toSet(), protectedPieces, pieceProgress::isFinished)
        submitRegionTask("seekRestore", restore)
        seekOffset = offset
        transitionPlan = null
        // The current piece follows the new offset even when pickReadPiece below cannot resolve a
        // readable piece yet.
        currentPiece = pieceMap.pieceAt(offset)
        seekGeneration += 1L
        val piece = pickReadPiece(offset)
        // -1 means the offset is not mapped yet; remember the seek until it is.
        pendingSeek = if (piece == null || piece != -1) null else PendingSeek(offset, seekGeneration)
        // Read-ahead target: for example, piece 120 with readAheadPieces 8 requests from 128; a
        // null or -1 piece falls back to 0.
        var target = 0
        if (piece != null && piece != -1) {
            target = piece + config.readAheadPieces
        }
        requestMissing(target)
        val window = seekTracker.current
        // The transition runs only when tracking is enabled and a window exists, either from an
        // earlier seek or from the deadline branch above.
        if (seekTracker.enabled && window != null) {
            @Suppress("UNCHECKED_CAST")
            val transition = SeekTracker.transition(
                additionalPieces,
                window,
                pieceProgress::isFinished,
                protectedPieces,
                seekExtra as Set<Int>?
            )
            submitRegionTask("seekTransition", transition)
        }
    }

    /**
     * Copies the two libtorrent bitfields bit by bit into plain arrays, each sized from its own
     * bitfield, so the snapshot stays valid after the native objects change.
     */
    fun pieceSnapshot(): PieceSnapshot {
        val bitfields = engine.pieceStates.bitfields(handle)
        val have = bitfields.first
        val verified = bitfields.second
        val haveSize = have.swig.size()
        val haveBits = BooleanArray(haveSize)
        for (index in 0 until haveSize) {
            haveBits[index] = have.swig.get_bit(index)
        }
        val verifiedSize = verified.swig.size()
        val verifiedBits = BooleanArray(verifiedSize)
        for (index in 0 until verifiedSize) {
            verifiedBits[index] = verified.swig.get_bit(index)
        }
        return PieceSnapshot(haveBits, verifiedBits)
    }

    fun describeSpill(): String {
        // With spill logging off the description is empty, and the spill store is not queried.
        if (config.spillLogging) {
            return spillHolder.store.summary() + " spilled="
        }
        return ""
    }

    override fun onStateChanged(active: Boolean) {
        // Stamps the activity change with the platform clock so the network state records when it
        // switched.
        val now = Platform.current().currentTimeMillis()
        networkState.update(now, active)
    }

    override val byteCount: Long
        get() = currentByteCount

    fun logMemoryStats() {
        val startNs = System.nanoTime()
        val runtime = Runtime.getRuntime()
        // Unreadable proc files turn into empty text, so every field parsed from them comes
        // through ProcFields on an empty string.
        val status = runCatching { File("/proc/self/status").readText() }.getOrDefault("")
        val meminfo = runCatching { File("/proc/meminfo").readText() }.getOrDefault("")
        val totalMemory = runtime.totalMemory()
        val freeMemory = runtime.freeMemory()
        val maxMemory = runtime.maxMemory()
        val nativeAllocated = Debug.getNativeHeapAllocatedSize()
        val nativeSize = Debug.getNativeHeapSize()
        val rssAnon = ProcFields.readKb(status, "RssAnon")
        val vmSwap = ProcFields.readKb(status, "VmSwap")
        val javaUsedKb = (totalMemory - freeMemory) / 1024
        val javaTotalKb = totalMemory / 1024
        val javaMaxKb = maxMemory / 1024
        val nativeAllocKb = nativeAllocated / 1024
        val nativeMappedKb = nativeSize / 1024
        val memTotal = ProcFields.readKb(meminfo, "MemTotal")
        val memFree = ProcFields.readKb(meminfo, "MemFree")
        val memAvailable = ProcFields.readKb(meminfo, "MemAvailable")
        val swapTotal = ProcFields.readKb(meminfo, "SwapTotal")
        val swapFree = ProcFields.readKb(meminfo, "SwapFree")
        val threads = ProcFields.readKb(status, "Threads")
        val memoryInfo = runCatching { engine.memoryInfo() }.getOrNull()

        val stats = readStats
        val reads = stats.reads.snapshot()
        var oldestInflight = Long.MAX_VALUE
        // Scans the 8 in-flight read slots; 0 marks a free slot, and the oldest start time gives
        // the age of the longest running read.
        for (slot in 0 until 8) {
            val startedNs = stats.inflightStarts.get(slot)
            if (startedNs != 0L && startedNs < oldestInflight) {
                oldestInflight = startedNs
            }
        }
        val slowOpenNs = stats.slowOpenNs
        val readCount = reads?.count ?: 0L
        val readP50 = reads?.p50
        val readP99 = reads?.p99
        val readMax = reads?.max
        val readInflightMaxUs = if (oldestInflight == Long.MAX_VALUE) null else (startNs - oldestInflight) / 1000
        // A negative slow-open stamp means none is recorded, so the field is logged as null.
        val readSlowOpenMs = if (slowOpenNs < 0L) null else (startNs - slowOpenNs) / 1000000
        val poolReadP99 = stats.poolReads.snapshot()?.p99
        val flushSnapshot = flushLatency.window.snapshot()
        val disk = engine.diskStats().counters()
        val player = playerMemory
        val sample = downloadSample

        // Download rate since the previous sample, in KiB per second.
        val downKiBps: Long? = if (sample != null) {
            // The previous sample is overwritten before the checks, so a rejected interval still
            // becomes the baseline for the next call.
            val previous = lastDownloadSample
            val bytes = sample.bytes
            val nanos = sample.nanos
            val previousBytes = previous.bytes
            val previousNanos = previous.nanos
            previous.bytes = bytes
            previous.nanos = nanos
            if (previousBytes >= 0L && bytes >= previousBytes && nanos > previousNanos) {
                (bytes - previousBytes) * 1000000000L / (nanos - previousNanos) / 1024
            } else {
                null
            }
        } else {
            null
        }

        // Measured before the log line is built, so callUs and callMaxUs exclude formatting and
        // logging cost.
        val callUs = (System.nanoTime() - startNs) / 1000
        if (callUs > memoryLogMaxUs) {
            memoryLogMaxUs = callUs
        }
        memoryLogCount += 1L
        val seq = memoryLogCount
        val sinceStartMs = (startNs - sessionCreatedNs) / 1000000
        // Both delta counters advance on every call, even when the line is not logged because the
        // lifecycle is closed.
        val readBack = readBackDelta.delta(disk.value(DiskMetric.ReadBack))
        val written = writtenDelta.delta(disk.value(DiskMetric.BlocksWritten))
        val openStarts = flushLatency.openStarts
        var oldestOpen = Long.MAX_VALUE
        for (slot in 0 until openStarts.length()) {
            val startedNs = openStarts.get(slot)
            if (startedNs != 0L && startedNs < oldestOpen) {
                oldestOpen = startedNs
            }
        }
        // Same oldest-slot scan as for reads, over the flush latency open-start slots, reported in
        // milliseconds.
        val finFluOpenMaxMs = if (oldestOpen == Long.MAX_VALUE) null else (startNs - oldestOpen) / 1000000
        val callMaxUs = memoryLogMaxUs
        val playerAllocKb = if (player != null) player.allocatedBytes / 1024 else null
        val playerHeldKb = if (player != null) player.heldBytes / 1024 else null
        val queuedWriteBytes = disk.value(DiskMetric.QueuedWriteBytes)
        val queuedWriteKb = if (queuedWriteBytes != null) queuedWriteBytes / 1024 else null
        val blocksInUse = disk.value(DiskMetric.BlocksInUse)
        // Treats each block in use as 16 KiB, so 10 blocks are reported as 160 KiB.
        val blocksInUseKb = if (blocksInUse != null) blocksInUse * 16 else null
        // The first sample has no previous interval to report.
        val peersDownDiskMax = if (seq > 1L) disk.peersDownDiskMax else null
        val downDiskSecs = if (seq > 1L) disk.downDiskSecs else null
        val ageMs = disk.ageMs
        val cachedBlocks = disk.value(DiskMetric.CachedBlocks)
        val unhashed = disk.value(DiskMetric.Unhashed)
        val writtenKb = if (written != null) written * 16L else null
        val rejectedRewrites = disk.value(DiskMetric.RejectedPieceRewrites)
        val staleRejects = disk.value(DiskMetric.StalePieceRejects)
        val diskThreads = disk.value(DiskMetric.DiskThreads)
        val torrentsStopped = disk.value(DiskMetric.TorrentsStopped)
        val torrentsDownloading = disk.value(DiskMetric.TorrentsDownloading)
        val peersConnected = disk.value(DiskMetric.PeersConnected)
        val imageCacheBytes = player?.imageCacheBytes
        val imageCacheKb = if (imageCacheBytes != null) imageCacheBytes / 1024 else null
        val memThresholdKb = memoryInfo?.threshold
        val lowMemory = memoryInfo?.lowMemory
        val lowRam = memoryInfo?.lowRam
        val finFluP50 = flushSnapshot?.p50
        val finFluP99 = flushSnapshot?.p99

        // Once the lifecycle is closed the figures are still sampled and counters still advance,
        // but nothing is logged.
        if (!lifecycle.isClosed()) {
            val builder = StringBuilder()
            builder.append("Memory: infoHash=")
            builder.append(infoHash)
            MemoryLine.field(builder, "seq", seq)
            MemoryLine.field(builder, "sinceStartMs", sinceStartMs)
            MemoryLine.field(builder, "rssAnonKb", rssAnon)
            MemoryLine.field(builder, "vmSwapKb", vmSwap)
            MemoryLine.field(builder, "javaUsedKb", javaUsedKb)
            MemoryLine.field(builder, "javaTotalKb", javaTotalKb)
            MemoryLine.field(builder, "javaMaxKb", javaMaxKb)
            MemoryLine.field(builder, "nativeAllocKb", nativeAllocKb)
            MemoryLine.field(builder, "nativeMappedKb", nativeMappedKb)
            MemoryLine.field(builder, "playerAllocKb", playerAllocKb)
            MemoryLine.field(builder, "playerHeldKb", playerHeldKb)
            MemoryLine.field(builder, "ltQueuedWriteKb", queuedWriteKb)
            MemoryLine.field(builder, "ltBlocksInUseKb", blocksInUseKb)
            MemoryLine.field(builder, "ltPeersDownDiskMax", peersDownDiskMax)
            MemoryLine.field(builder, "ltDownDiskSecs", downDiskSecs)
            MemoryLine.field(builder, "ltAgeMs", ageMs)
            MemoryLine.field(builder, "ltCachedBlocks", cachedBlocks)
            MemoryLine.field(builder, "ltUnhashed", unhashed)
            MemoryLine.field(builder, "ltReadBack", readBack)
            MemoryLine.field(builder, "ltWrittenKb", writtenKb)
            MemoryLine.field(builder, "ltRejectedPieceRewrites", rejectedRewrites)
            MemoryLine.field(builder, "ltStalePieceRejects", staleRejects)
            MemoryLine.field(builder, "ltDiskThreads", diskThreads)
            MemoryLine.field(builder, "ltTorrentsStopped", torrentsStopped)
            MemoryLine.field(builder, "ltTorrentsDownloading", torrentsDownloading)
            MemoryLine.field(builder, "ltPeersConnected", peersConnected)
            MemoryLine.field(builder, "imageCacheKb", imageCacheKb)
            MemoryLine.field(builder, "memTotalKb", memTotal)
            MemoryLine.field(builder, "memFreeKb", memFree)
            MemoryLine.field(builder, "memAvailableKb", memAvailable)
            MemoryLine.field(builder, "swapTotalKb", swapTotal)
            MemoryLine.field(builder, "swapFreeKb", swapFree)
            MemoryLine.field(builder, "memThresholdKb", memThresholdKb)
            MemoryLine.field(builder, "lowMemory", lowMemory)
            MemoryLine.field(builder, "lowRam", lowRam)
            MemoryLine.field(builder, "threads", threads)
            MemoryLine.field(builder, "downKiBps", downKiBps)
            MemoryLine.field(builder, "reads", readCount)
            MemoryLine.field(builder, "readP50Us", readP50)
            MemoryLine.field(builder, "readP99Us", readP99)
            MemoryLine.field(builder, "readMaxUs", readMax)
            MemoryLine.field(builder, "readInflightMaxUs", readInflightMaxUs)
            MemoryLine.field(builder, "readSlowOpenMs", readSlowOpenMs)
            MemoryLine.field(builder, "poolReadP99Us", poolReadP99)
            MemoryLine.field(builder, "finFluP50Ms", finFluP50)
            MemoryLine.field(builder, "finFluP99Ms", finFluP99)
            MemoryLine.field(builder, "finFluOpenMaxMs", finFluOpenMaxMs)
            MemoryLine.field(builder, "callUs", callUs)
            MemoryLine.field(builder, "callMaxUs", callMaxUs)
            val message = builder.toString()
            Platform.current().log(LogLevel.Info, "TorrentSession", message, null)
        }
    }

    fun startSession() {
        // Resets the position and creation clocks first, since compact and logMemoryStats measure
        // elapsed time from sessionCreatedMs and sessionCreatedNs.
        seekOffset = 0L
        currentPiece = -1
        sessionCreatedMs = System.currentTimeMillis()
        sessionCreatedNs = System.nanoTime()
        startTracker.reset()
        val cache = spillCache
        if (cache != null) {
            // A registered tracer is never of the expected type in this build.
            if (Tracer.active.get() != null) {
                throw ClassCastException()
            }
            postLog("open")
            // Flush and trim run as separate coroutines on the session scope, started only when a
            // spill cache exists.
            scope.launch { runSpillFlush(cache) }
            scope.launch { runSpillTrim(cache) }
        }
        // Stays -1 when the handle is invalid or reading trackers throws, so the start log still
        // appears.
        var trackers = -1
        try {
            if (handle.isValid()) {
                trackers = handle.trackers().size
            }
        } catch (e: Exception) {
        }
        val startedMessage = "Session started: infoHash=$infoHash trackers=$trackers"
        Platform.current().log(LogLevel.Info, "TorrentSession", startedMessage, null)
        try {
            val info = handle.torrentInfo()
            if (info != null) {
                val files = info.files().swig
                val numFiles = files.num_files()
                val sizes = LongArray(numFiles)
                for (index in 0 until numFiles) {
                    sizes[index] = files.file_size(index)
                }
                val hashes = info.swig.info_hashes()
                val hasV1 = hashes.has_v1()
                val hasV2 = hashes.has_v2()
                val hybrid = hasV1 && hasV2
                val largestFile = sizes.maxOrNull()
                // Size of the largest file in 16 KiB blocks, rounded up.
                val largestFileBlocks = ((largestFile ?: 0L) + 16383L) / 16384L
                val openedMessage = "Torrent opened: infoHash=$infoHash v2=$hasV2 hybrid=$hybrid files=$numFiles" +
                    " largestFileBlocks=$largestFileBlocks"
                Platform.current().log(LogLevel.Info, "TorrentSession", openedMessage, null)
            }
        } catch (e: Exception) {
        }
        // The stats job is started unless the session is seeding in Download mode; calling start
        // on a job that is already running has no effect.
        if (!seedMode || mode != SessionMode.Download) {
            statsJob.start()
        }
        startClock = Platform.current().currentTimeMillis()
        // The stats loop's completion cause, whether normal end, cancellation or failure, is
        // passed to onStatsLoopDone.
        scope.launch { runStatsLoop() }.invokeOnCompletion { cause -> onStatsLoopDone(cause) }
        if (storageMode == StorageMode.Disk) {
            // Disk prewarm runs only for disk storage.
            scope.launch { prewarmDisk() }
        }
        val prefetcher = prefetcher
        if (prefetcher != null) {
            scope.launch { prefetcher.run() }
        }
    }

    override fun onAlert(event: AlertEvent) {
        val queue = alertQueue
        synchronized(queue.lock) {
            // Events of type 12 are dropped; all others are queued under the queue's lock.
            if (event.type != 12) {
                queue.add(event)
            }
        }
    }

    override fun reset() {
        // Marks the warmup policy and peer ranker as player-ready whenever they exist, whatever
        // the storage mode.
        val warmup = warmup
        if (warmup != null) {
            warmup.playerReady = true
        }
        val ranker = peerRanker
        if (ranker != null) {
            ranker.playerReady = true
        }
        // Disk playback resumes only for disk storage with no override source, in Playback mode,
        // while the lifecycle is open and no preparation is under way.
        if (storageMode == StorageMode.Disk && overrideSource == null && mode == SessionMode.Playback &&
            !lifecycle.isClosed() && !isPreparing()
        ) {
            scope.launch { resumeDiskPlayback() }
        }
    }
}
