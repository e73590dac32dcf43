/*
 * Builds the streaming session for one file of a torrent by wiring a handle, engine config,
 * storage objects and listener callbacks into many collaborators, each created as a property.
 * Property initializers and init blocks run top to bottom, so the bitmap, ready deadline and gates
 * exist before the piece scheduler that takes them, and the memory and hybrid pools are built only
 * after the scheduler. Many collaborators call back into this session through SessionCallback,
 * SessionTask, SessionHook and SessionRelay objects tagged with small integers. The storage mode
 * decides whether pieces go to disk, a memory pool or a hybrid pool. The last init block launches
 * the startup coroutine once every other field is set.
 */
package org.tordelor.torrent.libtorrent

import app.cache2.AppContext
import app.cache2.ResourceCloser
import app.cache2.StorageSpaceCalculator
import debug.Diagnostics
import gate.PieceGate
import app.player.ForgetLedger
import identity.SessionKey
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicLongArray
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import metrics.ReadMeter
import metrics.RollingAverage
import org.tordelor.common.platform.Platform
import org.libtorrent4j.TorrentHandle
import playback.PlaybackGate
import policy.Backoff
import app.cache3.FileLayout
import policy.HealthScore
import policy.NoStall
import policy.PeerLog
import policy.PieceCounter
import policy.PieceWindow
import policy.PlaybackState
import policy.ReceiptSpan
import policy.StreamHealth
import policy.ThroughputWindow
import polling.Ticker
import probe.PieceProbe
import runtime.Clock
import nb.LogLevel
import seek.SeekPlanner
import session.SessionPurpose
import session.StorageMode
import app.torrent2.TorrentEngineConfig
import session.TorrentStream
import stats.SampleWindow
import status.Statuses
import support.DeadlineBook
import support.HandleBinding
import support.SessionStartup
import support.StateMapper
import app.tvdetails.ViewerActionRef
import tracking.PieceTracker

/**
 * Constructor parameters without val (initialState, ioDispatcher, purpose, forgottenOnOpen,
 * siblings, preferredStorage) are read only while the object is built. Some are copied into
 * properties below, such as state, purpose, openedAs and forgottenOnOpen.
 */
class TorrentSession(
  val handle: TorrentHandle,
  val holder: LibTorrentSession,
  val cacheManager: AppContext,
  val config: TorrentEngineConfig,
  val infoHash: String,
  val fileIndex: Int,
  val pieceLength: Int,
  val requestTracker: RequestTracker?,
  val fileLayout: FileLayout,
  val dataFile: File,
  initialState: PlaybackState,
  ioDispatcher: CoroutineDispatcher,
  purpose: SessionPurpose,
  forgottenOnOpen: Set<Int>,
  val readRegistry: ReadRegistry,
  val storageUsage: StorageSpaceCalculator,
  val resumeStore: TorrentEngine,
  val sessionContext: SessionContext,
  val workDir: File,
  val viewerAction: ViewerActionRef,
  val slot: Int,
  val cacheActivation: ResourceCloser,
  siblings: ArrayList<OpenFile>,
  val receiptStore: ReceiptStore,
  val closeScope: CoroutineScope,
  val closing: JobScope,
  val fills: ListenerNotifier,
  var checkJob: CheckJob?,
  val preparationCleanup: (String) -> Unit,
  val preparationPromoted: () -> Unit,
  val playbackGate: PlaybackGate,
  val pieceSelection: PieceSelection?,
  val seekPlanner: SeekPlanner,
  val readyProbe: () -> Any?,
  val stallProbe: () -> Any?,
  val bufferProbe: () -> Any?,
  val coroutine: TorrentCoroutine?,
  val pieceListener: (Any?) -> Any?,
  val peerListener: (Any?) -> Any?,
  preferredStorage: StorageMode?,
  val progressListener: (Any?, Any?) -> Any?,
  val errorListener: (Any?) -> Any?,
  val exportListener: (Any?) -> Any?,
  val eventReporter: (Any?, Any?) -> Any?,
  val closeHook: () -> Any?,
) : TorrentStream, SessionEvents {
  // Reading this before it is assigned throws UninitializedPropertyAccessException.
  lateinit var window: PieceWindow
  var markedAt: Long = 0
  @Volatile var touchedAt: Long = 0
  var pendingJob: CompletableJob? = null
  @Volatile var updatedAt: Long = 0
  var checkedAt: Long = 0
  var flagged: Boolean = false
  @Volatile var detached: Boolean = false

  val requestLog = ae.s_2().also {
    it.a = config.requestQuota
    it.c = ArrayList()
    it.b = -1L
  }
  val enabled = true
  // Elapsed-realtime is monotonic, so intervals measured with it are not disturbed by wall-clock
  // changes. The memory and hybrid pools receive this same function.
  val clock: () -> Long = Clock::elapsedRealtime
  val hasSelection = pieceSelection != null
  val stateMutex = Mutex()

  // A bridge exists only when a piece selection was given. checkNotNull then requires a coroutine
  // and throws IllegalStateException if it is missing.
  val segmentBridge: SegmentBridge? =
    if (pieceSelection != null) {
      val bridge = SegmentBridge(
        handle,
        pieceSelection,
        ::verifiedSegmentPiece,
        SessionCallback(this, 2),
        ::failSegmentStorage,
      )
      val owner = checkNotNull(coroutine)
      // The epoch is incremented under the owner's monitor, so bridges that share one coroutine
      // get distinct, increasing epochs. For example, if owner.epochs is 4, this bridge gets 5 and
      // the owner keeps 5.
      synchronized(owner) {
        bridge.epoch = ++owner.epochs
      }
      bridge
    } else {
      null
    }

  // The id comes from a counter shared by all sessions and uses incrementAndGet, so the first
  // session in the process gets id 1.
  val sessionKey = SessionKey(nextSessionId.incrementAndGet(), fileIndex, infoHash)
  val stateLock = Any()
  val warmup = lazy(SessionTask(this, 5))
  val activeReads: ConcurrentHashMap.KeySetView<Any, Boolean> = ConcurrentHashMap.newKeySet()
  val pendingPieces = LinkedHashSet<Any>()
  val bytesRead = AtomicLong()
  val ioMutex = Mutex()
  val readLock = Any()
  val opened = kotlinx.coroutines.CompletableDeferred<Unit>()
  val readerCount = MutableStateFlow(0)
  val ready = kotlinx.coroutines.CompletableDeferred<Unit>()
  // Under a SupervisorJob, one failing child coroutine does not cancel its siblings or the scope.
  // All children run on the I/O dispatcher passed in.
  val scope = CoroutineScope(SupervisorJob() + ioDispatcher)
  // This is null unless diagnostics are enabled. The memory pool receives it as well.
  val diagnostics: SessionDiagnostics? =
    if (Diagnostics.enabled()) SessionDiagnostics(pieceLength, infoHash) else null
  @Volatile var state: PlaybackState = initialState
  @Volatile var createdAtMs: Long = System.currentTimeMillis()
  @Volatile var createdAtNanos: Long = System.nanoTime()
  val throughputWindow = ThroughputWindow(config, 1)
  val backoff = Backoff(config)
  val stallDetector = StallDetector(config.stallTimeoutMs)
  // The bitmap covers the file's inclusive piece range, firstPiece through lastPiece.
  val bitmap = PieceBitmap(fileLayout.firstPiece, fileLayout.lastPiece)
  val queue = PieceQueue().also { it.pending = emptyList() }
  val readMeter = ReadMeter()
  val startStamp = StartStamp().also { it.at = Platform.current().currentTimeMillis() }
  val requestedPieces: ConcurrentHashMap.KeySetView<Any, Boolean> = ConcurrentHashMap.newKeySet()
  val deliveredPieces: ConcurrentHashMap.KeySetView<Any, Boolean> = ConcurrentHashMap.newKeySet()
  val queueLock = Any()
  val rollingRate = RollingAverage(7)
  val deadlines = DeadlineBook()
  // A conflated channel keeps only the newest value that has not been received, so senders never
  // suspend and repeated wakeups collapse into one.
  val wakeups = Channel<Any?>(Channel.CONFLATED)
  val seekTarget = MutableStateFlow(-1L)
  var lastPieces: Any = emptySet<Any>()
  val planner = lazy(SessionTask(this, 13))
  val reannouncer = Reannouncer(
    config.reannounceIntervalMs,
    bitmap::isFinished,
    SessionCallback(this, 12),
    SessionCallback(this, 14),
  )

  // This is built only when peer tracing is on. Building it also refreshes the holder's engine
  // while the session is constructed.
  val peerDiagnostics: PeerDiagnostics? =
    if (config.tracePeers) {
      val log = PeerLog()
      val tracker = holder.tracker
      val onProbe = SessionTask(this, 18)
      val isFinished = bitmap::isFinished
      val onSettle = SessionTask(this, 19)
      holder.engine.refresh()
      val probe = PieceProbe().also {
        it.handle = handle
        it.onProbe = onProbe
        it.isFinished = isFinished
        it.onSettle = onSettle
      }
      PeerDiagnostics(infoHash, log, tracker, probe, PeerRule(12))
    } else {
      null
    }

  val pieceLock = ReentrantLock()
  val ledger = ForgetLedger().also { it.indexes = emptySet() }

  // The config holds milliseconds; the deadline works in nanoseconds.
  val readyDeadline = ReadyDeadline(
    config.readyTimeoutMs * 1_000_000L,
    config.readyGraceMs * 1_000_000L,
    SessionCallback(this, 16),
    SessionCallback(this, 17),
    SessionTask(this, 1),
  )
  // The read gate takes bitmap::allFinished and readyDeadline, so it has to be declared after both
  // of them.
  val readGate = ReadGate(
    dataFile,
    fileLayout,
    bitmap::allFinished,
    readyDeadline,
    SessionHook(this, 0),
    SessionTask(this, 2),
    playbackGate,
    SessionTask(this, 3),
  )
  // The tracer exists only when head/tail tracing is enabled. It uses headOrTail to classify
  // pieces.
  val headTailTracer: HeadTailTracer? =
    if (config.traceHeadTail) HeadTailTracer(::headOrTail, SessionCallback(this, 3)) else null
  // When piece-repeat logging is on, a single Info line is written here, once per session at
  // construction.
  val repeatTracker: PieceTracker? =
    if (config.logPieceRepeats) {
      val tracker = PieceTracker(SessionCallback(this, 4))
      Platform.current().log(LogLevel.Info, "TorrentSession", "Piece repeats: on infoHash=$infoHash", null)
      tracker
    } else {
      null
    }
  val readHook = SessionHook(this, 1)
  // The purpose can change later. openedAs keeps the value given at construction.
  @Volatile var purpose: SessionPurpose = purpose
  // This starts true only for sessions opened for Download.
  @Volatile var downloading: Boolean = purpose == SessionPurpose.Download
  val openedAs: SessionPurpose = purpose
  // An explicit preference always wins. Otherwise a session without a request tracker stores to
  // Disk, and one with a tracker stores to Memory.
  val storageMode: StorageMode =
    preferredStorage ?: if (requestTracker == null) StorageMode.Disk else StorageMode.Memory
  val sampleWindow = SampleWindow(13)
  val priorities = PriorityBook()
  // This initializer and the ones above it read the constructor parameter named forgottenOnOpen.
  // The property with the same name is declared on the next line.
  val forgotten = ForgottenPieces(forgottenOnOpen, PieceWindow(fileLayout.firstPiece, fileLayout.lastPiece))
  val forgottenOnOpen: Set<Int> = forgottenOnOpen
  @Volatile var forgottenNow: Set<Int> = emptySet()

  // Boundary pieces of this file that also belong to another open file.
  val sharedEdgePieces: HashSet<Int> =
    listOf(fileLayout.firstPiece, fileLayout.lastPiece).filterTo(HashSet()) { piece ->
      siblings.any { it.fileIndex != fileIndex && piece in it.layout.firstPiece..it.layout.lastPiece }
    }
  // If two siblings share a fileIndex, associateBy keeps the layout of the last one.
  val siblingLayouts = siblings.associateBy({ it.fileIndex }, { it.layout })
  val siblingLock = Any()
  val openReaders = AtomicInteger()
  val listeners = CopyOnWriteArrayList<Any?>()
  val pinned = LinkedHashSet<Any?>()
  // Punch targets hold this file plus every sibling with a different file index.
  val punchTargets = PunchTargets(
    OpenFile(fileIndex, fileLayout, dataFile),
    siblings.filter { it.fileIndex != fileIndex },
  )
  // Only receipts for other files are kept, and only when a matching sibling supplies their
  // layout. Receipts with no sibling are dropped by mapNotNull.
  val overlaps = OverlapTracker(
    receiptStore.catalog.receipts.values
      .filter { it.fileIndex != fileIndex }
      .mapNotNull { receipt ->
        siblings.firstOrNull { it.fileIndex == receipt.fileIndex }?.let { ReceiptSpan(receipt, it.layout) }
      },
    fileLayout.ordinal,
    config.overlapWindowMs,
  )
  val cursor = ReadCursor(PieceWindow(fileLayout.firstPiece, fileLayout.lastPiece))
  @Volatile var cursorPiece: Int = -1
  val progress = ProgressClock(PieceWindow(fileLayout.firstPiece, fileLayout.lastPiece), Clock.elapsedRealtime())
  // Urgent priority is set only for Playback and Preparation sessions.
  val priorityWindow = PriorityWindow(PieceWindow(fileLayout.firstPiece, fileLayout.lastPiece)).also {
    it.urgent = purpose == SessionPurpose.Playback || purpose == SessionPurpose.Preparation
  }
  val handleTicker = Ticker(20, HandleCallback(handle, 1))
  // When this gate fires, its callback fulfills the ready deadline that the read gate also holds.
  val readyGate = PieceGate(0).also {
    it.bitmap = bitmap
    it.input = SessionCallback(this, 5)
    it.state = SessionTask(this, 4)
    it.action = SessionCallback(this, 6)
    it.callback = ::fulfillReadyDeadline
  }

  // The forget strategy is chosen in order: the hybrid forget first, then the memory forget when a
  // request tracker exists, otherwise none. Disk sessions without a tracker therefore pass null.
  val scheduler: PieceScheduler = run {
    val swigHandle = handle.swig()
    val claimBook = ClaimBook(SessionTask(this, 6), SessionTask(this, 7))
    val forget =
      if (isHybrid()) ::hybridForget
      else if (requestTracker != null) ::memoryForget
      else null
    val binding = HandleBinding(0).also {
      it.handle = swigHandle
      it.relay = SessionRelay(this, 0)
      it.claims = claimBook::claims
      it.onStart = SessionTask(this, 8)
      it.forget = forget
      it.gate = readyGate
      it.onStop = SessionTask(this, 9)
    }
    PieceScheduler(
      binding,
      bitmap,
      forgotten,
      punchTargets::of,
      readRegistry,
      pieceLock,
      readGate.signal,
      SessionTask(this, 10),
      Clock::elapsedRealtime,
      SessionCallback(this, 7),
      SessionCallback(this, 8),
    )
  }

  // Pieces forgotten before opening are marked in the scheduler only for Download sessions. The
  // check uses the constructor's purpose, not any later change to it.
  init {
    if (purpose == SessionPurpose.Download) {
      scheduler.markForgotten(forgottenOnOpen)
    }
  }

  val prefetcher = lazy(SessionTask(this, 12))
  val poolPaused: AtomicBoolean
  val poolDraining: AtomicBoolean
  val memoryPool: MemoryPiecePool?
  val poolHost: PoolHost
  val peerTracker: PieceTracker
  val hybridPool: HybridPool?

  init {
    // The eviction and pressure hooks exist only when a request tracker was given. A pool may
    // still receive null for them, depending on config.memoryHooks.
    val tracker = requestTracker
    val evictionHook = if (tracker != null) SessionHook(this, 2) else null
    val pressureHook = if (tracker != null) SessionHook(this, 3) else null
    poolPaused = AtomicBoolean()
    poolDraining = AtomicBoolean()
    // A memory pool needs both a tracker and Memory storage. For example, a tracker with
    // preferredStorage Disk gets no memory pool.
    val memoryTracker = tracker?.takeIf { storageMode == StorageMode.Memory }
    memoryPool =
      if (memoryTracker != null) {
        MemoryPiecePool(
          PoolOwner(this),
          pieceLength,
          memoryTracker.pool,
          StoreCallback(memoryTracker, 2),
          StoreCallback(memoryTracker, 3),
          clock,
          SessionCallback(this, 9),
          if (config.memoryHooks) pressureHook else null,
          evictionHook,
          config.memoryPolicy(),
          StoreCallback(memoryTracker, 4),
          diagnostics,
        )
      } else {
        null
      }
    // The pool host is created before the hybrid pool because the hybrid pool takes it as its
    // first argument.
    poolHost = PoolHost(this)
    peerTracker = PieceTracker(holder.manager, handle)
    // The hybrid pool depends on isHybrid() and a tracker, not on storageMode. It receives the
    // eviction hook twice, and the first copy is passed only when memory hooks are enabled.
    val hybridTracker = requestTracker?.takeIf { isHybrid() }
    hybridPool =
      if (hybridTracker != null) {
        HybridPool(
          poolHost,
          pieceLength,
          hybridTracker.pool,
          StoreCallback(hybridTracker, 5),
          clock,
          if (config.memoryHooks) evictionHook else null,
          evictionHook,
          SessionCallback(this, 10),
          ::poolCounterFields,
        )
      } else {
        null
      }
  }

  @Volatile var lastEvictions: Any = emptySet<Any>()
  val seekLog = SeekLog()
  val bufferedBytes = MutableStateFlow(0L)
  val timeline = PieceTimeline().also {
    it.first = fileLayout.firstPiece
    it.last = fileLayout.lastPiece
    it.clock = TimelineClock.Default
    // There is one stamp slot per piece in the file. For example, pieces 10 through 14 give 14 -
    // 10 + 1 = 5 slots.
    it.stamps = AtomicLongArray(it.last - it.first + 1)
    it.seen = SeenPieces()
  }
  // The forget gate shares the bitmap with readyGate. Its input is the forgotten-piece set and its
  // state is the timeline, so it is declared after both.
  val forgetGate = PieceGate(0).also {
    it.bitmap = bitmap
    it.input = forgotten
    it.state = timeline
    it.action = SessionCallback(this, 11)
    it.callback = SessionTask(this, 14)
  }
  val statusFlow = MutableStateFlow(Statuses.initial(ReadSnapshot(), PieceMask(524287, 0L), NoStall))
  val status = statusFlow.asStateFlow()
  val statusTicker = Ticker(22, StateMapper(statusFlow, 1))
  val uri = "torrent://$infoHash/$fileIndex"
  val length = fileLayout.length
  @Volatile var snapshot = ReadSnapshot()
  @Volatile var health = StreamHealth.Unknown
  val decoderProbe = androidx.media3.decoder.ffmpeg.d_2()
  val readStats = ReadStats()
  val seekStats = SeekStats()
  val readSamples = RateSample()
  val stallLog = StallLog()
  val uptime = Uptime(Clock.elapsedRealtime())
  @Volatile var excludedPieces: Set<Int> = emptySet()
  @Volatile var lastServedPiece: Int = -1
  val diskPacer: DiskPacer
  val paceController: PaceController

  init {
    // Only disk-backed sessions get a pace ceiling.
    val ceilingBps = if (storageMode == StorageMode.Disk) config.diskPaceCeilingBps else 0
    // Non-disk sessions get a ceiling of 0.
    diskPacer = DiskPacer(ceilingBps)
    paceController = PaceController(HandleCallback(handle, 0), SessionTask(this, 15))
    // The engaged flag is cleared and synced while holding the controller's monitor, so other code
    // that locks the same controller never sees the two steps apart.
    synchronized(paceController) {
      paceController.engaged = false
      paceController.sync()
    }
    // The engage and release seconds in this message are literal text and are not read from the
    // config.
    Platform.current().log(
      LogLevel.Info,
      "TorrentSession",
      "Disk pace config: infoHash=$infoHash ceilingBps=$ceilingBps engageS=120 releaseS=60",
      null,
    )
  }

  val closeJob = Job()
  val closed = AtomicBoolean(false)
  // Flush requests are conflated like the wakeups channel, so many requests made before one is
  // handled collapse into a single flush.
  val flushRequests = Channel<Any?>(Channel.CONFLATED)
  val exporter = lazy(SessionTask(this, 16))
  val lastEvictionAt = AtomicLong()
  val evictionLock = Any()
  @Volatile var lastReason: String = "-"
  @Volatile var lastFetched: Any = emptySet<Any>()
  @Volatile var lastSkipped: Any = emptySet<Any>()
  var lastSeekAt: Long = -1L
  val defaults = lazy(DefaultFactory(7))

  // This block runs last, so the startup coroutine sees every field above already initialized.
  init {
    seekTracker = SeekTracker()
    started = kotlinx.coroutines.CompletableDeferred<Unit>()
    lastAlert = ae.i_2(0).also { it.a = -1L }
    writeSamples = RateSample()
    peerSamples = RateSample()
    bandwidthShare = BandwidthShare(holder.bandwidth())
    bytesServed = AtomicLong()
    bytesSkipped = AtomicLong()
    lastPlayhead = -1L
    pieceCounter = PieceCounter(fileLayout.ordinal)
    lastDeadline = -1L
    inspector = lazy(SessionTask(this, 17))
    healthScore = HealthScore()
    bufferEstimator = BufferEstimator(ThroughputWindow(config, 0), fileLayout, config.bufferTargetBytes)
    // The startup job is launched in the supervisor scope and stored as mainJob.
    val job = scope.launch(block = SessionStartup(initialState, this, null, 26))
    // If the job finishes before this handler is registered, kotlinx runs the handler at once, so
    // completion is never missed.
    job.invokeOnCompletion(SessionCallback(this, 13))
    mainJob = job
    retryCount = AtomicInteger(0)
    stopping = AtomicBoolean(false)
    openedAt = Clock.elapsedRealtime()
    inFlight = ConcurrentHashMap.newKeySet()
    disposed = AtomicBoolean()
    failure = AtomicReference()
  }

  companion object {
    /**
     * One counter is shared by every session in the process and gives each sessionKey a unique,
     * increasing id.
     */
    private val nextSessionId = AtomicLong()
  }
}
