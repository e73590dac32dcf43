/*
 * Where stream sessions are made. TorrentEngine.openSession and openPreparationSession (what
 * runPreparation calls) take the engine's session for the handle source's info hash when one is
 * open, else build one under that hash's lock (SessionRunCoroutine, which runs SessionCoroutine
 * and attaches the result to the engine's TorrentSessionStore). SessionCoroutine adds the torrent
 * to the started native session (a magnet link, or the .torrent bytes a SignedPeerRequest carries),
 * waits for its metadata and hands the handle and torrent info to newStreamSession, which builds
 * the TorrentSession for the request's file: what the session is given is the engine, the app's
 * torrent cache, the handle and the file's piece geometry; the rest it keeps itself. An open
 * session reopens a torrent of its engine through openStream (the open path's resumeFetch).
 * The cache the sessions live in and their store come from Hilt with the engine (attachStreams).
 */
package org.tordelor.torrent.libtorrent

import app.cache2.CacheManager
import cache.StorageSnapshot
import cache.TorrentCacheRegistry
import app.holds.HolderRegistry
import app.playback.PlaybackStarter
import app.stream.StreamReader
import binding.Grant
import budget.PieceGeometry
import budget.PieceSpan
import cache.AdmissionWindow
import cache.CacheClient
import cache.CacheEntry
import cache.FileSizes
import cache.ReadCache
import cache.SizeEstimator
import counters.ReaderCounter
import engine.ByteSample
import events.StateEvents
import gate.PieceGate
import handle.HandleRef
import hints.PendingReads
import history.PriorityHistory
import holder.Binding
import limits.LimitSettings
import limits.RateLimiter
import model.FileSpan
import org.tordelor.torrent.cache.DiskUsage as CacheDiskUsage
import pieces.PunchState
import plan.RestorePlanner
import plan.StartTracker
import planning.BackgroundLimiter
import playback.PlaybackGate
import policy.PlaybackState
import prefetch.PrefetchQueue
import segment.SegmentRegistry
import session.SessionInfo
import session.SessionMode
import session.SessionMonitor
import session.StorageKind
import spill.SpillHolder
import stream.StreamFile
import streaming.JumpDetector
import streaming.PlaybackStats
import support.DeadlineBook
import tracking.TransferStats
import app.cache2.ResourceCloser
import app.cache2.TorrentCacheKey
import app.cache2.storageKey
import app.data.TorrentCacheEntity
import app.cache3.FileLayout
import app.cache3.firstPiece
import app.cache3.lastPiece
import app.cache3.PiecePriorityChange
import app.cache3.PieceRange
import app.storage2.CacheRootId
import app.storage2.TorrentPlacement
import app.torrent2.OwnerPurpose
import app.torrent2.SessionDefaults
import app.torrent2.SessionOwner
import app.torrent2.TorrentStreamRequest
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import app.torrent.identity.torrentIdentityOf
import metadata.TorrentMetadata
import nb.LogLevel
import org.libtorrent4j.AddTorrentParams
import org.libtorrent4j.TorrentHandle
import org.libtorrent4j.TorrentInfo
import org.libtorrent4j.swig.error_code
import org.tordelor.common.platform.Platform

/** The stream side of an engine: the app's torrent cache and the store of the sessions open in it. */
internal class EngineStreams(val cache: CacheManager, val store: TorrentSessionStore) {
    val owners = AtomicLong()
}

private val engineStreams = ConcurrentHashMap<TorrentEngine, EngineStreams>()

/** Gives the engine the app's torrent cache and its session store (the Hilt graph does, as it makes them). */
fun TorrentEngine.attachStreams(cache: CacheManager, store: TorrentSessionStore) {
    engineStreams.putIfAbsent(this, EngineStreams(cache, store))
}

internal val TorrentEngine.streams: EngineStreams
    get() = checkNotNull(engineStreams[this]) { "torrent engine without a cache" }

/** Opens (or takes the open) session of [handle]'s torrent for a playback or download request. */
internal suspend fun TorrentEngine.openSession(handle: TorrentHandleSource, request: TorrentStreamRequest): TorrentSession =
    open(handle, request)

/**
 * Opens (or takes the open) session of [handle]'s torrent for a preparation: the same session a
 * later playback of the torrent takes over, its purpose moved on by that open.
 */
internal suspend fun TorrentEngine.openPreparationSession(handle: TorrentHandleSource, request: TorrentStreamRequest): TorrentSession =
    open(handle, request)

private suspend fun TorrentEngine.open(handle: TorrentHandleSource, request: TorrentStreamRequest): TorrentSession {
    val store = streams.store
    val key = handle.infoHash.toHex()
    store.handles[key]?.takeIf { it.isOpen() && it.fileIndex == fileIndexOf(request, it.handle.torrentFile()) }?.let { open ->
        open.purpose = request.purpose
        return open
    }
    val checkJob = CheckJob(session)
    return SessionRunCoroutine(store, key, handle, request, checkJob, ResourceCloser()).invoke()
}

// The request's file, else the torrent's largest file (the film of a one-film torrent).
private fun fileIndexOf(request: TorrentStreamRequest, info: TorrentInfo?): Int {
    request.fileIndex?.let { return it }
    val files = info?.files() ?: return 0
    return (0 until files.numFiles()).maxByOrNull { files.fileSize(it) } ?: 0
}

/**
 * Builds the session of [source]'s torrent: adds it to the started native session (or takes the
 * handle it already has), waits for the metadata and makes the stream session of the request's
 * file. The store attaches the result (SessionRunCoroutine).
 */
internal class SessionCoroutine(
    private val store: TorrentSessionStore,
    private val source: TorrentHandleSource,
    private val request: TorrentStreamRequest,
    private val checkJob: CheckJob,
    private val closer: ResourceCloser,
    private val previous: TorrentSession?,
) : suspend (CoroutineScope) -> TorrentSession {

    override suspend fun invoke(scope: CoroutineScope): TorrentSession {
        val engine = previous?.engine ?: enginesOf(store)
        val manager = engine.session.awaitHolder()
        val hash = source.infoHash.toHex()
        val saveDir = File(engine.streams.cache.cacheDir, hash)
        val handle = withContext(engine.dispatcher) {
            // A torrent the engine still holds (a closed session left it to the cache) is taken
            // while its folder is there; one whose folder the cache removed is dropped and added anew.
            val held = manager.find(source.infoHash)?.takeIf { it.isValid }
            if (held != null && !saveDir.isDirectory) manager.remove(held)
            held?.takeIf { saveDir.isDirectory } ?: addTorrent(engine, hash, saveDir)
        }
        val info = awaitInfo(engine, handle, hash)
        val infoBytes = (source as? SignedPeerRequest)?.payload
        return engine.newStreamSession(handle, info, request, hash, closer, checkJob, infoBytes, saveDir)
    }

    private fun addTorrent(engine: TorrentEngine, hash: String, saveDir: File): TorrentHandle {
        val params = when (source) {
            is SignedPeerRequest -> source.address
            is PeerRequestHolder -> AddTorrentParams.parseMagnetUri(source.address)
            else -> AddTorrentParams.parseMagnetUri("magnet:?xt=urn:btih:$hash")
        }
        saveDir.mkdirs()
        params.savePath = saveDir.absolutePath
        val error = error_code()
        try {
            val handle = TorrentHandle(engine.nativeSession.swig().add_torrent(params.swig(), error))
            check(!error.failed() && handle.isValid) { "add of $hash refused: ${error.message()}" }
            Platform.current().log(LogLevel.Info, "TorrentEngine", "Torrent added: infoHash=$hash name=${source.name}", null)
            return handle
        } finally {
            error.delete()
        }
    }

    // The torrent's info once the swarm gave its metadata (at once for a .torrent), polled at the
    // engine's open interval; the metadata timeout ends the wait with an error.
    private suspend fun awaitInfo(engine: TorrentEngine, handle: TorrentHandle, hash: String): TorrentInfo {
        val config = engine.session.config
        val until = Platform.current().elapsedRealtime() + config.metadataTimeoutMs
        while (true) {
            handle.torrentFile()?.let { return it }
            check(Platform.current().elapsedRealtime() < until) { "no metadata for $hash" }
            delay(config.sessionOpenPollIntervalMs)
        }
    }
}

// The engine a store belongs to.
private fun enginesOf(store: TorrentSessionStore): TorrentEngine =
    engineStreams.entries.first { it.value.store === store }.key

/**
 * Opens a stream on [handle] in this session's engine (the open path's resumeFetch): the session
 * of the request's file, made from the torrent's info; [onOpened] runs once it is made and the
 * session is sent to [opened].
 */
internal suspend fun TorrentSession.openStream(
    handle: TorrentHandle,
    info: TorrentInfo,
    request: TorrentStreamRequest,
    hash: String,
    closer: ResourceCloser,
    checkJob: CheckJob,
    infoBytes: Any?,
    onOpened: Function1<Any?, Any?>,
    opened: Channel<Any?>,
): TorrentSession {
    val made = engine.newStreamSession(handle, info, request, hash, closer, checkJob, infoBytes, File(engine.streams.cache.cacheDir, hash))
    // The step runs as a suspend function of this call (it completes without suspending).
    suspendCoroutineUninterceptedOrReturn<Any?> { continuation -> onOpened(continuation) }
    opened.trySend(made)
    return made
}

/** The stream session of [request]'s file of the torrent [handle] holds. */
internal suspend fun TorrentEngine.newStreamSession(
    handle: TorrentHandle,
    info: TorrentInfo,
    request: TorrentStreamRequest,
    hash: String,
    closer: ResourceCloser,
    checkJob: CheckJob,
    infoBytes: Any?,
    saveDir: File,
): TorrentSession {
    val engine = this
    val cache = streams.cache
    val config = session.config
    val files = info.files()
    val fileIndex = fileIndexOf(request, info)
    val pieceLength = info.pieceLength()
    val fileOffset = files.fileOffset(fileIndex)
    val fileLength = files.fileSize(fileIndex)
    val layout = FileLayout(pieceLength, fileOffset, fileLength)
    val dataFile = File(saveDir, files.filePath(fileIndex))
    val firstPiece = layout.firstPiece
    val lastPiece = layout.lastPiece
    val ownerId = streams.owners.incrementAndGet().toInt()
    val placement = request.requestedPlacement
        ?: TorrentPlacement(hash, CacheRootId(UUID.nameUUIDFromBytes(cache.cacheDir.absolutePath.toByteArray())), UUID.randomUUID())
    val receipt = session.resumeStore.serializer.acquire(TorrentCacheKey(placement), saveDir)
    val (have, verified) = pieceStates.bitfields(handle)
    val ledger = app.cache3.PackLedger.EMPTY
    // The cache's byte quota as set now: the store's limit and the session's hard cap.
    val hardCap = cache.quota.limit.first()
    val cacheStore = TorrentCacheStore(saveDir, hash, hardCap, CacheJobScheduler(scope), { _, _, _ -> refresh() }, config.releaseTimeoutMs)
    val priorityHistory = ArrayDeque<List<PiecePriorityChange>>()
    val queued = ConcurrentHashMap.newKeySet<Int>()
    // The session once made: its close takes it out of the engine's store.
    val opened = arrayOfNulls<TorrentSession>(1)
    val jumpAt = longArrayOf(-1L, 0L)
    val preparation = request.purpose == OwnerPurpose.Preparation

    val made = TorrentSession(
        handle = handle,
        holder = session,
        cacheManager = cache,
        config = config,
        infoHash = hash,
        fileIndex = fileIndex,
        pieceLength = pieceLength,
        requestTracker = null,
        fileLayout = layout,
        dataFile = dataFile,
        initialState = PlaybackState(),
        ioDispatcher = dispatcher,
        purpose = request.purpose,
        forgottenOnOpen = emptySet(),
        readRegistry = ReadRegistry(),
        storageUsage = cache.storage,
        resumeStore = engine,
        workDir = cache.cacheDir,
        slot = fileIndex,
        cacheActivation = cache,
        siblings = ArrayList(),
        receiptStore = ReceiptStore(
            app.pieces.PieceBitmaps(arrayOf(have.swig(), verified.swig()), LongArray(2)),
            saveDir, receipt, LedgerBinding(ledger, receipt), ledger,
        ),
        closeScope = scope,
        closing = JobScope(),
        fills = ListenerNotifier(),
        checkJob = checkJob,
        // A preparation's resources go once the preparation ends; a regular session keeps them.
        preparationCleanup = { if (preparation) closer.close() },
        playbackGate = object : PlaybackGate {},
        pieceSelection = null,
        coroutine = null,
        pieceListener = { piece -> piece },
        preferredStorage = null,
        closeHook = { closer.close() },
        handleRef = object : HandleRef {
            override val handle get() = handle.swig()
            override fun isValid() = handle.isValid
        },
        pieceFlusher = object : PieceFlusher {
            override fun flush() = handle.flushCache()
        },
        cacheRegistry = TorrentCacheRegistry(),
        ownerId = ownerId,
        ownerTracker = null,
        diskUsage = cacheStore.usedBytes(hash, info.name()).let { used -> CacheDiskUsage(null, used, used, saveDir.usableSpace, 0L) },
        cacheClient = object : CacheClient {},
        stopPointStore = object : StopPointStore {
            override fun save(): Boolean = handle.isValid.also { if (it) requestSave(handle, "stop point") }
        },
        peerStats = object : PeerStats {
            override fun connected() = handle.status().numPeers()
            override fun connecting() = (handle.status().numConnections() - handle.status().numPeers()).coerceAtLeast(0)
        },
        onClosed = {
            opened[0]?.let {
                streams.store.detach(it)
                session.unregisterSink(hash, it)
            }
            refreshUpdateJob()
        },
        sequential = true,
        stopCompletion = CompletableDeferred(),
        completion = object : PieceCompletion {
            override fun isFinished(piece: Int) = handle.havePiece(piece)
        },
        cacheLimiter = null,
        wantedPieceTracker = WantedPieceTracker(),
        failedPieces = HashSet(),
        totalSize = info.totalSize(),
        sessionLabel = SessionLabel("$hash/$fileIndex"),
        engine = engine,
        segmentRegistry = object : SegmentRegistry {
            override fun invalidatePayload(address: Long, payloadName: String) {
                File(saveDir, payloadName).delete()
            }
        },
        torrentName = info.name(),
        sessionId = ownerId,
        storage = TorrentStorage(saveDir, closer::close),
        file = object : StreamFile {
            override val index = fileIndex
        },
        saveDir = saveDir,
        pieceSize = pieceLength,
        segmentLease = null,
        onReleaseFailure = { refresh() },
        throughputMeter = ThroughputMeter(),
        initialMode = if (request.purpose == OwnerPurpose.Download) SessionMode.Download else SessionMode.Playback,
        resumeWriter = null,
        ledgerWriter = null,
        sessionTag = "$hash/$fileIndex",
        overrideSource = null,
        cacheRoot = cache.cacheDir,
        seedMode = false,
        limits = object : LimitSettings {
            override val hardCap = hardCap
        },
        engineEvents = object : StateEvents {},
        spillCache = null,
        restorePlanner = object : RestorePlanner {
            // After a seek the requested pieces the viewer no longer needs go back to normal, the
            // protected ones stay as they are.
            override fun restorePieces(requested: Set<Int>, protectedPieces: Set<Int>, isFinished: (Int) -> Boolean) =
                requested.filter { it !in protectedPieces && !isFinished(it) }
                    .map { PiecePriorityChange(it, app.cache3.BucketKind.Default) }
        },
        startTracker = object : StartTracker {
            override fun reset() {
                queued.clear()
            }
        },
        pieceProgress = object : PieceProgress {
            override fun isFinished(piece: Int) = handle.havePiece(piece)
        },
        readCache = ReadCache(),
        lifecycle = Lifecycle(),
        readHints = PendingReads(),
        spillHolder = object : SpillHolder {
            override val store = object : SpillHolder.Store {
                override fun summary() = "spill=none"
            }
        },
        peerRanker = null,
        flushLatency = FlushLatency(),
        name = info.name(),
        size = fileLength,
        decoderGate = DecoderGate(),
        diskWatch = DiskWatch(),
        alertQueue = AlertQueue(),
        networkState = NetworkState(),
        deadlineQueue = DeadlineQueue(),
        handover = CompletableDeferred(),
        lastDownloadSample = object : ByteSample {
            override var bytes = 0L
            override var nanos = 0L
        },
        readBackDelta = DeltaCounter(),
        writtenDelta = DeltaCounter(),
        statsJob = Job(),
        administration = session,
        cacheDir = saveDir,
        onStartEngine = { refreshUpdateJob() },
        priorityGeneration = MutableStateFlow(0),
        holders = HolderRegistry(),
        advanceLimiter = AdvanceLimiter(),
        bridgeQuota = null,
        poolQuota = null,
        playbackStarter = object : PlaybackStarter {
            override fun start(scope: CoroutineScope, begin: suspend () -> Unit) {
                scope.launch { begin() }
            }
        },
        punchState = PunchState(),
        totalLength = fileLength,
        pieceCount = lastPiece - firstPiece + 1,
        cacheSettings = null,
        pieceLayout = layout,
        isSeedMode = false,
        accounting = Accounting(),
        current = object : TransferStats {},
        grant = object : Grant {},
        admissionWindow = object : AdmissionWindow {
            override val activeEntry = null
            override val entries = emptyList<CacheEntry>()
        },
        leftoverQueue = LeftoverQueue(hash),
        alertFilter = null,
        nowProvider = Platform.current()::elapsedRealtime,
        onGrant = { _, _ -> },
        skipLeftoverCheck = false,
        growthBrake = GrowthBrake(),
        sessionInfo = object : SessionInfo {},
        homeFill = HomeFill(),
        gate = PieceGate(1),
        admissionState = null,
        pacingState = PacingState(),
        playerBuffer = PlayerBufferRing(),
        sessionScope = CompletableDeferred<Unit>(),
        session = session,
        owner = SessionOwner(ownerId, 0L),
        bandwidth = BandwidthMonitor(),
        tracer = null,
        readerCounts = object : ReaderCounter {
            override fun adjust(reader: StreamReader, delta: Int) {}
        },
        readWaits = ReadWaitRegistry(),
        backgroundLimiter = object : BackgroundLimiter {
            override fun limit(changes: List<PiecePriorityChange>) = changes
        },
        priorityFilter = PriorityFilter(),
        deadlinePlanner = DeadlinePlanner(),
        hotPieceBooster = HotPieceBooster(),
        priorityHistory = object : PriorityHistory {
            override fun record(revision: Long, changes: List<PiecePriorityChange>) {
                synchronized(priorityHistory) {
                    priorityHistory.addLast(changes)
                    if (priorityHistory.size > 16) priorityHistory.removeFirst()
                }
            }
        },
        pieceReceivedAt = PieceTimestamps(firstPiece, lastPiece),
        fileLengthBytes = fileLength,
        torrentInfo = lazy { info },
        disk = session,
        fileIndex2 = fileIndex,
        diskCache = cache.storage,
        callbacks = null,
        segmentIndex = SegmentIndex(),
        completedPieces = HashSet(),
        torrentEngine = engine,
        store = cacheStore,
        priority = app.cache3.BucketKind.Default.priority,
        pieceRange = PieceRange(firstPiece, lastPiece),
        storageProbe = object : StorageProbe {
            override var cached: Any? = null
            // A removable volume keeps no reserve; any other volume is the save directory's own.
            override fun detect(): Any? =
                if (runCatching { android.os.Environment.isExternalStorageRemovable(saveDir) }.getOrDefault(false)) RemovableVolume()
                else saveDir
        },
        jobs = object : JobFactory {
            override fun create(media: Any?) = SupervisorJob(scope.coroutineContext[Job])
        },
        onProgress = { measured -> measured },
        requests = emptySequence(),
        onStateChanged = { state -> state },
        ignoreReserve = false,
        mutex = Mutex(),
        closeState = CloseState(),
        reservePolicy = ReservePolicy(null, config.memoryReserveExtraBytes),
        fileLength = fileLength,
        decoder = DecoderGate(),
        options = SessionDefaults.Empty,
        diskPace = DiskPace(config.diskPaceBytesPerSec),
        trackers = object : TrackerSet {},
        settings = object : SessionSettings {
            override val parent: Job? = scope.coroutineContext[Job]
            override val timeoutMillis = config.releaseTimeoutMs
            override val reservedBytes = config.memoryReserveExtraBytes
        },
        sizeEstimator = object : SizeEstimator {
            override fun estimate(target: Long) = SizeEstimator.Estimate(minOf(target, fileLength))
        },
        memoryStore = null,
        fileSizes = object : FileSizes {
            override fun sizeOf(file: File): Long? = file.takeIf { it.isFile }?.length()
        },
        // The engine keeps no usage book per media item: the session measures its own bytes.
        storageSnapshot = { StorageSnapshot(null) },
        alerts = AlertRouter(),
        isPieceHeld = { piece -> piece in queued },
        finishedPieces = FinishedPieces(),
        pieceStats = null,
        storageKind = StorageKind.Disk,
        segmentPool = SegmentPool(),
        behindEdge = BehindEdge(),
        readTarget = ReadTarget(),
        rateLimiter = RateLimiter(),
        id = "$hash/$fileIndex",
        libTorrentSession = session,
        adjuster = null,
        geometry = object : PieceGeometry {
            override val pieceSize = pieceLength
            override fun packSize() = pieceLength
            override fun firstPiece() = firstPiece
            override fun lastPiece() = lastPiece
            override fun pieceAt(offset: Long) = layout.pieceIndexAt(offset)
            override fun bytesToEnd() = fileLength
        },
        telemetry = object : SessionTelemetry {},
        startAllowed = { true },
        gatedStart = false,
        cacheKey = CacheEntryKey(hash, files.filePath(fileIndex)),
        deadlineMonitor = null,
        jumpDetector = object : JumpDetector {
            // A read more than two pieces away from the last one within a second is a jump.
            override fun isJump(piece: Int, nowMs: Long, offset: Long): Boolean = synchronized(jumpAt) {
                val jump = jumpAt[0] >= 0 && kotlin.math.abs(piece - jumpAt[0]) > 2 && nowMs - jumpAt[1] < 1000L
                jumpAt[0] = piece.toLong()
                jumpAt[1] = nowMs
                jump
            }
        },
        seekThrottle = SeekThrottle(config.seekDebounceMs),
        outstandingDeadlines = ConcurrentHashMap.newKeySet(),
        deadlineBook = DeadlineBook(),
        closeSignal = CloseSignal(),
        poolLease = null,
        prefetchQueue = object : PrefetchQueue {
            override fun submit(span: PieceSpan) {
                for (piece in span.first..span.last) queued.add(piece)
            }
            override fun isQueued(piece: Int) = piece in queued
        },
        readahead = ReadaheadState(),
        purposeBinding = object : Binding {
            override val value: Any? get() = request.purpose
        },
        playbackWatchdog = null,
        diskPaceState = DiskPaceState(),
        foregroundGeneration = AtomicLong(),
        playbackStats = object : PlaybackStats {
            // The file's bytes from its start that are had without a gap.
            override fun current(): PlaybackStats.Snapshot {
                var piece = firstPiece
                while (piece <= lastPiece && handle.havePiece(piece)) piece++
                val end = if (piece > lastPiece) fileLength else (piece.toLong() * pieceLength - fileOffset).coerceIn(0L, fileLength)
                return PlaybackStats.Snapshot(end)
            }
            override var rebufferCount = 0L
            override var rebuffered = false
        },
        deferredStartJob = Job(),
        fileCount = files.numFiles(),
        cacheStore = cacheStore,
        fileSpan = object : FileSpan {
            override val pieceLength = pieceLength
            override fun firstPiece() = firstPiece
            override fun lastPiece() = lastPiece
            override val start = fileOffset
        },
        packLedger = PackLedger(),
        storageGate = null,
        storageTarget = null,
        filePriorityAlerted = CompletableDeferred(),
        filePriorityAlerts = MutableStateFlow(0),
        monitor = object : SessionMonitor {},
        stats = object : SessionStats {},
        pieceHolds = PieceHolds(),
        coordinator = object : SessionCoordinator {},
        cleanup = object : SessionCleanup {},
        sequence = SequenceTracker(64),
    )
    // The torrent's metadata stays with the session, so a reopen of the torrent (openStream) need
    // not wait for the swarm's: the .torrent bytes of a signed ticket, or the entry a reopen had.
    opened[0] = made
    // The session's share of the cache's budget (the quota as set now): a budgeted session's close
    // leaves its files to the torrent cache, a recording download's are its own anyway.
    made.budget = BudgetAdjuster(SessionRef(made), pieceLength.toLong(), hardCap, pieceLength * 2L, config.deadlineGraceMs, Platform.current()::elapsedRealtime)
    // The torrent is open in the cache from now on (its passes spare it), under the row of its
    // folder: an offline copy's, else a new one, played now; the close writes it again (sessionClose).
    val cacheKey = TorrentCacheKey(hash, "cache:00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000")
    if (cache.cacheDao.getAll().none { it.storageKey() == cacheKey }) {
        val now = System.currentTimeMillis()
        cache.cacheDao.upsert(TorrentCacheEntity(hash, saveDir.path, cache.storage.measureDirectorySize(saveDir.path), now, now, false, 0L, cacheKey.rootId, cacheKey.generation))
    }
    cache.session.activate(cacheKey, saveDir.path)
    // The torrent's alerts (pieces finished, state, removal) go to the session from now on.
    session.bindSink(handle, hash, made)
    when (infoBytes) {
        is MetadataEntry -> made.metadataCache[hash] = infoBytes
        is ByteArray -> made.metadataCache[hash] = MetadataEntry(TorrentMetadata.fromBytes(infoBytes), torrentIdentityOf(info.infoHashes()))
    }
    return made
}
