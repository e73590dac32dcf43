/*
 * Declares the per-instance state of a class that serves both as the imported session API and as a
 * TorrentListener, with two counters in its companion that every instance shares. The fields use
 * three kinds of concurrency. @Volatile vars publish single reads and writes across threads, plain
 * vars carry no cross-thread visibility guarantee, and vals hold atomics, concurrent sets, a
 * copy-on-write list, a ReentrantLock and Any-typed objects. Any code that touches this state from
 * more than one thread has to choose the matching access pattern for each field.
 *
 * The file now holds the whole per-torrent stream session: the pieces TorrentSession.2-14.kt and
 * TorrentSession4.kt, TorrentSession4.2-9.kt were one class and are merged here. The constructor
 * and supertypes are their union, each field is declared once, and each piece's methods follow
 * in piece order under that piece's own description.
 */
package org.tordelor.torrent.libtorrent

import org.tordelor.torrent.libtorrent.DecoderGate
import app.cache.CacheCounter
import cache.CacheEntry
import app.cache.CacheHandle
import org.tordelor.torrent.libtorrent.TorrentCacheStore as CacheStore
import app.cache.CacheSweeper
import app.config.EngineConfig
import app.counters.Counter
import app.counters.Gauge
import app.counters.Histogram
import app.data.DataIndex
import app.events.EventChannel
import app.flow.MutableValue
import app.flow.StateHolder
import app.flow.ValueCell
import app.http.HttpSource
import org.tordelor.common.platform.Platform as Logger
import app.metrics.MetricsSample
import app.network.NetworkMonitor
import app.peers.PeerFilter
import app.peers.PeerSet
import app.peers.PeerSource
import app.pieces.PieceJob
import app.pieces.PieceMap
import app.pieces.PieceSource
import app.pieces.PieceStore
import app.player.PlayerBridge
import app.player.PlayerListener
import app.scheduling.ScheduledTask
import app.settings.SettingValue
import app.storage.StorageRoot
import app.storage.StorageWriter
import app.stream.StreamBuffer
import app.stream.StreamClock
import app.stream.StreamConfig
import app.stream.StreamJob
import app.stream.StreamReader
import app.stream.StreamRequest
import app.stream.StreamSnapshot
import app.stream.StreamStats
import app.stream.StreamWatcher
import app.sync.SyncLatch
import app.tasks.TaskQueue
import app.tasks.TaskSlot
import app.timing.Timer
import app.torrent2.PhaseListener
import app.torrent2.SessionError
import app.torrent2.SessionOptions
import app.torrent2.SessionPhase
import app.torrent2.TorrentSession as TorrentSessionApi
import app.ui.UiState
import java.io.File
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock
import app.cache2.AppContext
import app.cache2.ResourceCloser
import app.cache2.StorageSpaceCalculator
import app.cache2.sessionClose
import debug.Diagnostics
import gate.PieceGate
import app.player.ForgetLedger
import identity.SessionKey
import java.util.concurrent.atomic.AtomicLongArray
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
import app.cache3.firstPiece
import app.cache3.lastPiece
import app.cache3.pieceLength
import app.cache3.windowEnd
import app.cache3.windowStart
import app.cache3.length
import app.cache3.pieceAt
import app.cache3.pieceOffset
import app.cache3.endOffset
import app.cache3.pieces
import app.cache3.limit
import app.cache3.brakeAt
import app.cache3.total
import app.cache3.soft
import app.cache3.hard
import policy.HealthScore
import policy.NoStall
import policy.PeerLog
import policy.PieceCounter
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
import org.tordelor.torrent.libtorrent.TorrentActionSwitch as SessionTask
import app.tvdetails.ViewerActionRef
import tracking.PieceTracker
import app.background.StatusSnapshot
import app.cache3.HeadTailPlan
import app.cache3.PieceRange
import java.util.concurrent.CancellationException
import org.libtorrent4j.swig.error_code
import org.libtorrent4j.swig.libtorrent
import org.libtorrent4j.swig.partial_piece_info_vector
import org.libtorrent4j.swig.torrent_handle
import player.toByteVector
import stream.StreamBackend
import buffer.ReadBuffer
import org.tordelor.torrent.libtorrent.SessionCacheBudget as CacheBudget
import cache.CacheClient
import cache.CacheRegistry
import handle.HandleOptions
import handle.HandleRef
import kotlinx.coroutines.CompletableDeferred
import media.MediaProbe
import pieces.PieceWindow
import requests.RequestStatus
import session.PersistableTorrentSession
import session.SessionHost
import stoppoint.forgetPieces
import java.util.HashSet
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import session.SessionMode
import space.SpaceGuardMark
import org.libtorrent4j.Sha1Hash
import cache.BlockCache
import metrics.SessionMetrics
import org.libtorrent4j.swig.libtorrent_ext
import app.player.PlayerState
import result.SaveOutcome
import segment.SegmentCursor
import segment.SegmentRegistry
import session.StartOptions
import session.StreamSession
import stream.StreamFile
import threading.ThreadGuard
import brake.decideBrake
import app.cache3.BrakeAction
import budget.CapLevels
import budget.DiskBudget
import budget.PieceGeometry
import budget.PieceSpan
import budget.PriorityMode
import planning.ReleasePlan
import app.cache3.Thresholds
import budget.UsageMeter
import budget.WindowState
import claims.claimStateOf
import engine.CacheStatus
import claims.ClaimState
import engine.ReleaseStatus
import engine.SessionView
import keys.cacheKey
import kotlinx.coroutines.flow.first
import org.tordelor.torrent.cache.CacheDiskWalk
import org.tordelor.torrent.cache.CacheLedger
import org.tordelor.torrent.cache.CachePolicy
import org.tordelor.torrent.cache.ClaimOutcome
import org.tordelor.torrent.cache.DiskUsage
import org.tordelor.torrent.cache.ReleaseReport
import org.tordelor.torrent.cache.WalkSnapshot
import planning.planBehindRelease
import planning.planRelease
import planning.stillQueued
import engine.RateSnapshot
import org.libtorrent4j.TorrentFlags
import estimate.IndexProbe
import java.io.IOException
import kotlin.concurrent.withLock
import kotlinx.coroutines.flow.update
import playback.PlaybackBridge
import policy.BoundedSearch
import policy.HeadPlan
import policy.IndexEstimate
import policy.IndexUnavailable
import policy.PhaseTracker
import policy.SearchAborted
import policy.StorageError
import policy.UnavailableReason
import session.RateSample
import session.SessionState
import session.SessionStatus
import session.StreamMode
import speed.SpeedMonitor
import stats.SpeedReport
import timing.RateClock
import diagnostics.PieceHistory
import engine.EngineSession
import engine.EngineSnapshot
import engine.EngineTorrent
import engine.FlushedPieces
import org.libtorrent4j.swig.get_flushed_pieces
import engine.MemoryUsage
import engine.StatusHandle
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.StateFlow
import org.libtorrent4j.swig.peer_info_vector
import pieces.FileSelection
import pieces.PieceLayout
import pieces.PiecePriority
import app.cache3.PiecePriorityChange
import pieces.PieceQueues
import pieces.WindowMath
import org.tordelor.torrent.libtorrent.PieceScheduler
import streaming.HoldPurpose
import streaming.StreamPolicy
import telemetry.Collector
import tuning.Tuner
import tuning.TuningConfig
import android.os.Debug
import cache.ReadCache
import core.Cell
import engine.ByteSample
import events.StateEvents
import hints.PendingReads
import limits.LimitSettings
import media.MediaSource
import plan.RestorePlanner
import plan.StartTracker
import plan.TransitionPlan
import progress.ProgressState
import session.PlayerMemory
import spill.SpillHolder
import trace.Tracer
import app.cache3.AdvanceWindow
import app.cache3.GrowthMode
import app.holds.HolderRegistry
import app.libtorrent.HandleMode
import app.libtorrent.applyMode
import app.playback.PlaybackStarter
import org.tordelor.torrent.libtorrent.SessionRef
import app.torrent2.OwnerPurpose
import app.torrent2.StorageHandle
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import app.cache3.PieceWindows
import cache.SelectionRequest
import kotlinx.coroutines.async
import kotlinx.coroutines.selects.select
import planning.computeDownloadRange
import app.player.PlayerViewFactory
import priorities.regionPriorities
import requests.V3CacheRequestHolder
import binding.Grant
import binding.StatusPoll
import cache.AdmissionWindow
import app.cache2.CacheManager
import caching.KeyedCache
import callbacks.EntryUpdate
import loaders.QueueLoad
import pieces.GrantStatus
import app.cache3.PiecePriorityChange as PriorityChange
import pieces.PunchState
import pieces.PunchTracker
import pieces.StatusDefaults
import routing.ReaderTargets
import session.NoPieceRead
import session.PieceRead
import session.SessionInfo
import status.buildStatus
import tasks.QueueTask
import tracking.TransferStats
import counters.ReaderCounter
import history.PriorityHistory
import org.libtorrent4j.swig.int_byte_pair
import org.libtorrent4j.swig.int_byte_pair_vector
import planning.BackgroundLimiter
import settings.StreamSettings
import app.torrent2.SessionOwner
import tracing.Tracing
import api.ByteRangeTarget
import app.torrent2.TorrentStatus
import events.EventSink
import kotlinx.coroutines.cancel
import media.SourceBinding
import media.ContainerKind
import planner.WindowPlan
import app.cache3.WindowPlanner
import playback.SizingPolicy
import prefetch.prefetchDeadlines
import store.StorageQuota
import tracking.RangeRecorder
import diagnostics.AlertDiagnostics
import dispatch.ScopeKey
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import limits.RateLimiter
import app.torrent2.PieceCache
import limits.CacheLimits
import pieces.PieceRequest
import pieces.PieceUrgency
import session.HolderKind
import org.tordelor.torrent.libtorrent.PieceBitfield
import hashing.HashUtil
import java.nio.file.Files
import java.nio.file.LinkOption
import org.libtorrent4j.swig.segment_released_alert
import reader.ReadCoordinator
import cache.BudgetPlanner
import cache.FileRequest
import cache.SizeEstimator
import org.tordelor.torrent.libtorrent.TorrentEngine
import java.util.Locale
import kotlinx.coroutines.Deferred
import session.Purpose
import session.StreamSource
import deadlines.DeadlineMap
import handles.HandleSettings
import kotlin.math.abs
import kotlin.math.max
import pieces.PieceState
import pieces.ResetStats
import planning.selectMissingPieces
import policy.PolicyOverrides
import telemetry.Telemetry
import tracking.PieceBookkeeper
import claims.ClaimResult
import cache.FileSizes
import cache.StorageSnapshot
import cache.TrackedUsage
import delivery.PendingDelivery
import diagnostics.formatDecision
import org.tordelor.torrent.libtorrent.PieceFilter
import pieces.PieceSnapshot
import pieces.ReadRequest
import pieces.Retention
import pieces.SegmentQueue
import planning.planAheadRelease
import reactive.StateSource
import session.SessionListener
import session.ShowRequest
import session.StorageKind
import settings.SettingsHolder
import stats.PieceStats
import bandwidth.BandwidthMeter
import diagnostics.TraceGate
import events.PieceEvent
import holder.Binding
import metrics.MetricsHub
import org.tordelor.torrent.libtorrent.NativeHandle
import pool.PoolLease
import prefetch.PrefetchQueue
import streaming.CacheUsage
import streaming.JumpDetector
import streaming.PlaybackStats
import kotlin.ranges.LongRange
import kotlin.math.min
import cachejob.CacheRequest
import org.libtorrent4j.TorrentInfo
import jobs.JobRunner
import jobs.LedgerRecordTask
import ledger.LedgerTransaction
import metrics.MetricsSink
import model.FileSpan
import model.LedgerSnapshot
import model.ReadWindow
import model.TorrentError
import session.SessionException
import session.SessionMonitor
import sql.TransactionDriver
import storage.StoragePolicy
import threading.TorrentThread
import transfer.TransferMonitor
import work.WorkHandle
import app.cache3.BufferPlan
import org.tordelor.torrent.libtorrent.Broken as BrokenVolume
import org.tordelor.torrent.libtorrent.FillDiagnostics as FillReport
import org.tordelor.torrent.libtorrent.FillDiagnostics as FillResult

/**
 * The API interface is imported under an alias because it has the same simple name as this class,
 * so every reference to TorrentSessionApi means the app.torrent2 type, never this one.
 */
class TorrentSession internal constructor(
  val handle: TorrentHandle,
  val holder: LibTorrentSession,
  val cacheManager: AppContext,
  @get:JvmName("engineConfig") val config: TorrentEngineConfig,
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
  internal val storageUsage: StorageSpaceCalculator,
  val resumeStore: TorrentEngine,
  val workDir: File,
  val slot: Int,
  val cacheActivation: AppContext,
  siblings: ArrayList<OpenFile>,
  val receiptStore: ReceiptStore,
  val closeScope: CoroutineScope,
  val closing: JobScope,
  val fills: ListenerNotifier,
  var checkJob: CheckJob?,
  val preparationCleanup: suspend () -> Unit,
  val playbackGate: PlaybackGate,
  internal val pieceSelection: PieceSelection?,
  val coroutine: TorrentCoroutine?,
  val pieceListener: (Any?) -> Any?,
  preferredStorage: StorageMode?,
  val closeHook: () -> Any?,
    val handleRef: HandleRef,
    val pieceFlusher: PieceFlusher,
    val cacheRegistry: CacheRegistry,
    val ownerId: Int,
    val ownerTracker: OwnerTracker?,
    val diskUsage: DiskUsage,
    val cacheClient: CacheClient,
    val stopPointStore: StopPointStore,
    val peerStats: PeerStats,
    val onClosed: suspend () -> Unit,
    val sequential: Boolean,
    val stopCompletion: CompletableDeferred<StopOutcome>,
    val completion: PieceCompletion,
    val cacheLimiter: CacheLimiter?,
    val wantedPieceTracker: WantedPieceTracker,
    val failedPieces: HashSet<Int>,
    val totalSize: Long,
    val sessionLabel: SessionLabel,
    val engine: TorrentEngine,
    val segmentRegistry: SegmentRegistry,
    val torrentName: String,
    val sessionId: Int,
    val storage: TorrentStorage,
    val file: StreamFile,
    val saveDir: File,
    val pieceSize: Int,
    val segmentLease: SegmentLease?,
    val onReleaseFailure: () -> Unit,
    val throughputMeter: ThroughputMeter,
    val initialMode: SessionMode,
    val resumeWriter: ResumeWriter?,
    val ledgerWriter: LedgerWriter?,
    val sessionTag: String,
    val overrideSource: ExternalSource?,
    val cacheRoot: File?,
    val seedMode: Boolean,
    val limits: LimitSettings,
    val engineEvents: StateEvents,
    val spillCache: SpillCache?,
    val restorePlanner: RestorePlanner,
    val startTracker: StartTracker,
    val pieceProgress: PieceProgress,
    val readCache: ReadCache,
    val lifecycle: Lifecycle,
    val readHints: PendingReads,
    val spillHolder: SpillHolder,
    val peerRanker: PeerRanker?,
    val flushLatency: FlushLatency,
    @get:JvmName("sessionName") val name: String,
    override val size: Long,
    val decoderGate: DecoderGate,
    val diskWatch: DiskWatch,
    val alertQueue: AlertQueue,
    val networkState: NetworkState,
    val deadlineQueue: DeadlineQueue,
    val handover: CompletableDeferred<Unit>,
    val lastDownloadSample: ByteSample,
    val readBackDelta: DeltaCounter,
    val writtenDelta: DeltaCounter,
    val statsJob: Job,
    private val administration: LibTorrentSession,
    internal val cacheDir: File,
    private val onStartEngine: () -> Unit,
    private val priorityGeneration: StateFlow<Int>,
    private val holders: HolderRegistry,
    private val advanceLimiter: AdvanceLimiter,
    private val bridgeQuota: BridgeQuota?,
    private val poolQuota: PoolQuota?,
    private val playbackStarter: PlaybackStarter,
    private val punchState: PunchState,
    val totalLength: Long,
    val pieceCount: Int,
    val cacheSettings: CacheSettings?,
    val pieceLayout: FileLayout,
    val isSeedMode: Boolean,
    private val accounting: Accounting,
    val current: TransferStats,
    private val grant: Grant,
    internal val admissionWindow: AdmissionWindow,
    private val leftoverQueue: LeftoverQueue,
    val alertFilter: PinRegistry?,
    private val nowProvider: () -> Long,
    private val onGrant: (Set<Int>, GrantRequest?) -> Unit,
    private val skipLeftoverCheck: Boolean,
    private val growthBrake: GrowthBrake,
    private val sessionInfo: SessionInfo,
    private val homeFill: HomeFill,
    private val gate: PieceGate,
    val admissionState: AdmissionState?,
    private val pacingState: PacingState,
    private val playerBuffer: PlayerBufferRing,
    private val sessionScope: kotlinx.coroutines.Deferred<*>,
  val session: LibTorrentSession,
  val owner: SessionOwner,
  val bandwidth: BandwidthMonitor,
  val tracer: SessionTracer?,
  val readerCounts: ReaderCounter,
  val readWaits: ReadWaitRegistry,
  val backgroundLimiter: BackgroundLimiter,
  val priorityFilter: PriorityFilter,
  val deadlinePlanner: DeadlinePlanner,
  val hotPieceBooster: HotPieceBooster,
  val priorityHistory: PriorityHistory,
  val pieceReceivedAt: PieceTimestamps,
  val fileLengthBytes: Long,
  val torrentInfo: Lazy<*>,
    val disk: LibTorrentSession,
    val fileIndex2: Int,
    internal val diskCache: StorageSpaceCalculator,
    var callbacks: TorrentCallbacks?,
    val segmentIndex: SegmentIndex,
    val completedPieces: HashSet<Int>,
    val torrentEngine: TorrentEngine,
    val store: CacheStore,
    val priority: Int,
    val pieceRange: PieceRange,
    val storageProbe: StorageProbe,
    val jobs: JobFactory,
    val onProgress: Function1<Any?, Any?>,
    val requests: Sequence<PieceRequest>,
    val onStateChanged: Function1<Any?, Any?>,
    val ignoreReserve: Boolean,
    val mutex: kotlinx.coroutines.sync.Mutex,
    val closeState: CloseState,
    val reservePolicy: ReservePolicy,
    val fileLength: Long,
    val decoder: DecoderGate,
    @get:JvmName("sessionOptions") val options: SessionOptions,
    val diskPace: DiskPace,
    val trackers: TrackerSet,
    val settings: SessionSettings,
    val sizeEstimator: SizeEstimator,
    val memoryStore: MemoryStore?,
    val fileSizes: FileSizes,
    val storageSnapshot: StateSource<StorageSnapshot>,
    val alerts: AlertRouter,
    val isPieceHeld: (Int) -> Boolean,
    val finishedPieces: FinishedPieces,
    val pieceStats: PieceStats?,
    val storageKind: StorageKind,
    val segmentPool: SegmentPool,
    val behindEdge: BehindEdge,
    val readTarget: ReadTarget,
    val rateLimiter: RateLimiter,
    override val id: String,
  val libTorrentSession: LibTorrentSession,
  val adjuster: CacheAdjuster?,
  val geometry: PieceGeometry,
  val telemetry: SessionTelemetry,
  val startAllowed: () -> Boolean,
  val gatedStart: Boolean,
  val cacheKey: CacheEntryKey?,
  val deadlineMonitor: DeadlineMonitor?,
  val jumpDetector: JumpDetector,
  val seekThrottle: SeekThrottle,
  val outstandingDeadlines: ConcurrentHashMap.KeySetView<Int, Boolean>,
  val deadlineBook: DeadlineBook,
  val closeSignal: CloseSignal,
  val poolLease: PoolLease?,
  val prefetchQueue: PrefetchQueue,
  val readahead: ReadaheadState,
  val purposeBinding: Binding,
  val playbackWatchdog: PlaybackWatchdog?,
  val diskPaceState: DiskPaceState,
  val foregroundGeneration: AtomicLong,
  val playbackStats: PlaybackStats,
  val deferredStartJob: Job,
    val fileCount: Int,
    val cacheStore: CacheStore,
    val fileSpan: FileSpan,
    val packLedger: PackLedger,
    val storageGate: StorageGate?,
    val storageTarget: StorageTarget?,
    val filePriorityAlerted: CompletableDeferred<Unit>,
    val filePriorityAlerts: MutableStateFlow<Int>,
    val monitor: SessionMonitor,
    val stats: SessionStats,
    val pieceHolds: PieceHolds,
    val coordinator: SessionCoordinator,
    val cleanup: SessionCleanup,
    val sequence: SequenceTracker,
) : TorrentSessionApi, TorrentListener, TorrentStream, SessionEvents, StreamBackend, TorrentSource,
    PersistableTorrentSession, StorageReleaseGuard, StreamSession, SegmentReleaseHost, SessionView,
    AlertSink, PeerEventSink, PieceTracker, PieceSource, SessionControl, EngineListener,
    StreamSource, SessionListener, PieceListener, PieceReadiness {

  companion object {
        @JvmField val globalSequence = AtomicLong()
        @JvmField val globalTickCounter = AtomicLong()

    /**
     * One counter is shared by every session in the process and gives each sessionKey a unique,
     * increasing id.
     */
    private val nextSessionId = AtomicLong()

    /**
     * Per-piece filter for the download prioritizer.
     *
     *  - Outside the file's pieces — skip
     *  - In the ahead or tail range — keep
     *  - Before pending requests − active extents, or past the current end — skip
     *  - Otherwise — keep
     */
    fun isPieceSkippable(session: TorrentSession, pieceIdx: Int): Boolean {
      if (pieceIdx < session.pieceLayout.firstPieceIndex()) return true
      if (pieceIdx > session.pieceLayout.lastPieceIndex()) return true
      if (session.cacheTarget.head.contains(pieceIdx)) return false
      if (session.cacheTarget.tail?.contains(pieceIdx) == true) return false

      val pending = session.getPendingRequests()
      val active = session.activeExtentCount

      // The end comes from aheadConfig.range when it is set, else from the last piece of
      // currentPlan; with neither, the piece is kept.
      val currentEnd = session.aheadConfig.range?.end
        ?: (session.currentPlan ?: return false).last

      // Negative counts are treated as unknown, so the piece is kept.
      if (pending < 0 || active < 0) return false

      // Long arithmetic avoids Int overflow. For example, with pending 10, active 3 and end 20,
      // piece 5 is skipped, piece 15 is kept and piece 21 is skipped.
      val eagerLockStart = pending.toLong() - active

      return pieceIdx < eagerLockStart || pieceIdx > currentEnd
    }

    fun resetPosition(session: TorrentSession, infoHash: String) =
      session.updateStatus(0L, infoHash)

    // errno values: EINTR, EAGAIN (35 on macOS, 11 elsewhere) or EBUSY
    fun isErrorState(code: Int): Boolean {
      val os = System.getProperty("os.name")
      val errorChecking = if (os == "Mac OS X") 35 else 11
      return code == 4 || code == errorChecking || code == 16
    }

    fun sumPartialBytes(session: TorrentSession, piecesSnapshot: Set<Int>): Long {
      val vec = partial_piece_info_vector()
      return try {
        (session.handle.swig() as torrent_handle).get_download_queue(vec)
        var total = 0L
        for (i in 0 until vec.size) {
          val pp = vec.get(i)
          // Pieces outside the snapshot add nothing, so an empty set gives 0.
          if (pp.getPiece_index() in piecesSnapshot) {
            total += pp.getFinished() + pp.getWriting()
          }
        }
        total
      } finally {
        // The native vector is freed even when the queue query throws.
        vec.delete()
      }
    }

    suspend fun fetchStopPoint(
      session: TorrentSession,
      tail: PieceRange,
      tailPriority: Long,
    ): FillResult {
      val writer = TorrentResumeTask(session, tail, tailPriority)
      // The stop point is one piece length.
      val stopPoint = session.pieceLayout.pieceLengthBytes
      val beginning = session.fillStartedAt
        ?.takeIf { it.first == tail }
        ?.second
      // A function reference is passed, so PieceWriter reads the clock whenever it needs to.
      val stamp = Platform.current()::elapsedRealtime
      val detector = PieceWriter(writer, tail, stopPoint.toLong(), beginning, stamp)
      return try {
        detector.run()
      } catch (e: CancellationException) {
        // Cancellation yields a "cancelled" result with -1 fields instead of propagating.
        FillResult("cancelled", "close", -1, -1, -1, -1, -1L)
      } catch (e: Exception) {
        // Any other failure is logged with the info hash and reported as a partial write error.
        val msg = "Stop point fill failed: $e infoHash=${session.infoHash}"
        val tag = "TorrentSession"
        val logger = Platform.current()
        logger.log(LogLevel.Warn, tag, msg, null)
        FillResult("partial", "write-error", -1, -1, -1, -1, -1L)
      }
    }

    fun hasUnfinishedPiece(pieceIndex: Int, resumeDataBytes: ByteArray): Boolean {
      val vec = resumeDataBytes.toByteVector()
      val ec = error_code()
      val params = libtorrent.read_resume_data_ex(vec, ec)
      return try {
        // A parse failure returns false, and the outer finally still frees all three native
        // objects.
        if (ec.failed()) return false
        val unfinished = params.get_unfinished_pieces()
        try {
          // A piece missing from the unfinished map counts as not unfinished. Otherwise a single
          // set bit is enough to return true.
          val pieceBits = unfinished[pieceIndex] ?: return false
          (0 until pieceBits.size()).any { pieceBits.get_bit(it) }
        } finally {
          unfinished.delete()
        }
      } finally {
        params.delete()
        ec.delete()
        vec.delete()
      }
    }

    /**
     * Any exception while reading or converting the flags yields null.
     */
    fun toStatusFlags(applyFlags: StatusSnapshot): TorrentFlagsSnapshot? = runCatching {
      TorrentFlagsFactory.fromRawFlags(applyFlags.raw.getFlags().to_int())
    }.getOrNull()

        /**
         * Returns the first PiecePriority entry whose level equals the argument; a level that no
         * entry uses falls back to Default instead of failing.
         */
        fun priorityForLevel(level: Int): PiecePriority =
            PiecePriority.entries.firstOrNull { it.level == level } ?: PiecePriority.Default

    // Playback handles take their session ids from this one counter, so the ids are unique across
    // every session of the process (SessionHandle).
    @JvmField val playbackIdCounter = AtomicLong()

    // The reads of a closed session have nothing to read from: callers stop here first.
    fun requireOpen(session: TorrentSession) {
      check(session.isOpen()) { "torrent session is closed: infoHash=${session.infoHash}" }
    }

    // The files the add params declare, in the torrent's order; empty while the params carry no
    // torrent info yet (a magnet before its metadata).
    internal fun declaredFiles(params: org.libtorrent4j.AddTorrentParams): List<DeclaredFile> {
      val files = params.torrentInfo?.files() ?: return emptyList()
      return (0 until files.numFiles()).map { index ->
        DeclaredFile(index, files.filePath(index), files.fileSize(index), files.padFileAt(index))
      }
    }

    // One tracker refresh round (RefreshCoroutine kind 0): asks the trackers for fresh swarm
    // counts. A closed session is left alone.
    fun refreshFromTracker(session: TorrentSession, tracker: PeerTracker) {
      if (!session.isOpen()) return
      val round = tracker.nextIndex.incrementAndGet()
      session.handle.scrapeTracker()
      Platform.current().log(LogLevel.Info, "TorrentSession", "Tracker scrape: round=$round infoHash=${session.infoHash}", null)
    }

    // The other refresh round: announces again right away, past the trackers' minimum interval,
    // so new peers come in.
    fun refreshTrackerPeers(session: TorrentSession, tracker: PeerTracker) {
      if (!session.isOpen()) return
      val round = tracker.nextIndex.incrementAndGet()
      session.handle.forceReannounce(0, -1, TorrentHandle.IGNORE_MIN_INTERVAL)
      Platform.current().log(LogLevel.Info, "TorrentSession", "Tracker reannounce: round=$round infoHash=${session.infoHash}", null)
    }
  }

  // The session is its own event sink, piece tracker and torrent source; the item it plays is set
  // by whoever opens it for one. The control gate is the latch its flushes signal (SessionCallback
  // case 8) and its releases close; its readers (TorrentReader, TorrentInputStream) ask it whether a
  // piece is usable (TorrentFunctionRef case 26), wait a piece at most its capacity in ms (the read
  // timeout) and report each wait to its right handle (case 14, the read-wait line); its left
  // handle is the stall report (case 16).
  val events: SessionEvents get() = this
  val pieceTracker: PieceTracker get() = this
  val source: TorrentSource get() = this
  lateinit var descriptor: MediaDescriptor
  val controlGate: ReleaseLatch = ReleaseLatch(config.readTimeoutMs, TorrentFunctionRef(this, 26), SessionCallback(this, 16), SessionCallback(this, 14))

  // Fields of the merged pieces that no recovered code of the session sets or reads; they were
  // constructor parameters of their piece and are kept here as the state the pieces declared.
  lateinit var sessionContext: SessionContext
  internal lateinit var viewerAction: ViewerActionRef
  lateinit var preparationPromoted: () -> Unit
  lateinit var seekPlanner: SeekPlanner
  lateinit var readyProbe: () -> Any?
  lateinit var stallProbe: () -> Any?
  lateinit var bufferProbe: () -> Any?
  lateinit var peerListener: (Any?) -> Any?
  lateinit var progressListener: (Any?, Any?) -> Any?
  lateinit var errorListener: (Any?) -> Any?
  lateinit var exportListener: (Any?) -> Any?
  lateinit var eventReporter: (Any?, Any?) -> Any?
  lateinit var sessionHost: SessionHost
  lateinit var cacheGate: CacheGate
  lateinit var metaFile: File
  lateinit var handleOptions: HandleOptions
  lateinit var requestCoordinator: RequestCoordinator
  lateinit var onReady: () -> Unit
  lateinit var deadlineScheduler: DeadlineScheduler
  lateinit var alertRouter: AlertRouter
  lateinit var readBuffer: ReadBuffer
  lateinit var decoderSupport: DecoderGate
  lateinit var playbackPosition: watchnext.WatchNextEntryKind.PlaybackPosition
  lateinit var throughput: ThroughputMeter
  lateinit var readTimer: IntervalTimer
  lateinit var writeTimer: IntervalTimer
  lateinit var pieceCache: PieceCache
  lateinit var uploadLimiter: UploadLimiter
  lateinit var peerManager: PeerManager
  lateinit var metrics: SessionMetrics
  lateinit var threadGuard: ThreadGuard
  lateinit var startOptions: StartOptions
  lateinit var blockCache: BlockCache
  lateinit var errorReporter: ErrorReporter
  lateinit var readCoordinator: ReadCoordinator
  lateinit var mediaSource: MediaSource
  lateinit var retryPolicy: RetryPolicy
  lateinit var stateCell: Cell
  private lateinit var homeTracker: HomeTracker
  private val seenPieces: Set<Int> = emptySet()
  private lateinit var alertBridge: AlertBridge
  private lateinit var extentIndex: ExtentIndex
  private lateinit var decoderBridge: DecoderGate
  private lateinit var parent: kotlinx.coroutines.CompletableJob
  private lateinit var punchTracker: PunchTracker
  lateinit var speedMeter: SpeedMeter
  lateinit var streamSettings: StreamSettings
  lateinit var resumeFile: File
  lateinit var alertQueue3: HolePunchProbe
  lateinit var bandwidthLimiter: JobScope
  lateinit var segmentCatalog: SegmentCatalog
  lateinit var pieceQueue: PieceWorkQueue
  lateinit var waitQueue: WaitQueue
  lateinit var primarySlots: Lazy<*>
  lateinit var eventBus: PieceSelection2
  val sessionJob: kotlinx.coroutines.CompletableDeferred<*> = kotlinx.coroutines.CompletableDeferred<Unit>()
  val totalReleased: AtomicLong = AtomicLong()
  lateinit var secondarySlots: Lazy<*>
  var maxConnections: Int = 0
  lateinit var notifier: ProgressNotifier
  lateinit var peerPolicy: PeerPolicy
  lateinit var sessionMeta: Lazy<*>
  lateinit var settingsHolder: SettingsHolder
  lateinit var peerGate: PeerGate
  lateinit var edgeTracker: EdgeTracker
  lateinit var swarmHealth: SwarmHealth
  lateinit var transferStats: TransferStats
  lateinit var pieceFilter: PieceFilter
  lateinit var segmentQueue: SegmentQueue
  var sessionIndex: Int = 0
  val observedPieces: LinkedHashSet<Any> = LinkedHashSet()
  val statusLock: Any = Any()
  lateinit var traceGate: TraceGate
  lateinit var watchdog: StreamWatchdog
  lateinit var rateSampler: RateSampler
  lateinit var recovery: RecoveryState
  lateinit var bandwidthMeter: BandwidthMeter
  lateinit var workQueue: WorkQueue
  lateinit var ioStats: IoStats
  lateinit var swarmStats: SwarmStats
  val persistLock: Any = Any()
  var sessionSlot: Int = 0
  var storagePolicy: StoragePolicy? = null
  lateinit var onReleased: Function0<Any?>
  lateinit var onPiece: (Int) -> Boolean
  lateinit var jobRunner: JobRunner
  lateinit var transferMonitor: TransferMonitor
  lateinit var decoderHook: DecoderGate

  // ---- moved from TorrentSession.kt ----
    @Volatile lateinit var sessionControl: SessionControl
    @Volatile lateinit var playbackTarget: PlaybackTarget
    @Volatile var bytesDone: Long = 0L
    @Volatile var deadline: Long = 0L
    var lastAnnounceTime: Long = 0L
    lateinit var stateHolder: StateHolder
    @Volatile var stopping: AtomicBoolean
    /**
     * Being a nullable Boolean, readOnly has three states, and a check such as readOnly == true
     * treats null the same as false.
     */
    @Volatile var readOnly: Boolean? = null
    @Volatile lateinit var currentWindow: PieceWindow
    @Volatile var forceStart: Boolean = false
    @Volatile lateinit var previousWindow: PieceWindow
    @Volatile lateinit var valueCell: ValueCell
    var verifyEmitted: Boolean = false
    @Volatile lateinit var sessionError: SessionError
    @Volatile lateinit var activePeerSet: PeerSet
    @Volatile lateinit var activePeerFilter: PeerFilter
    lateinit var streamJob: StreamJob
    var bytesWrittenTotal: Long = 0L
    lateinit var readerState: ReaderState
    @Volatile lateinit var metricsSample: MetricsSample
    @Volatile lateinit var pieceJob: PieceJob
    var lastTickTime: Long = 0L
    var lastFlushTime: Long = 0L
    @Volatile var stateEvents: Long = 0L
    lateinit var cacheHandle: CacheHandle
    @Volatile var closeRequested: Boolean = false
    lateinit var seekState: app.player.SeekState
    var bytesCredited: Long = 0L
    @Volatile lateinit var bufferReport: BufferReport
    @Volatile var playbackActive: Boolean = false
    var lastProgressTime: Long = 0L
    var checking: Boolean = false
    @Volatile var resumeRequested: Boolean = false
    @Volatile lateinit var pendingStreamJob: StreamJob
    @Volatile var downloadSpeed: Long = 0L
    var openClockLine: String = ""
    @Volatile var sessionGeneration: Int = 0
    @Volatile lateinit var streamRequest: StreamRequest
    @Volatile lateinit var streamReader: StreamReader
    @Volatile lateinit var streamPosition: StreamPosition
    @Volatile var seeking: Boolean = false
    @Volatile lateinit var sessionPhase: SessionPhase
    @Volatile var lastReadTime: Long = 0L
    lateinit var peerSource: PeerSource
    lateinit var host: SessionHost
    lateinit var pieceSource: PieceSource
    lateinit var fileInfo: FileInfo
    lateinit var streamConfig: StreamConfig
    lateinit var diskStore: DiskStore
    lateinit var pieceStore: PieceStore
    lateinit var peerPool: PeerPool
    lateinit var storageRoot: StorageRoot
    lateinit var peerSet: PeerSet
    lateinit var piecePicker: PiecePicker
    lateinit var hashChecker: HashChecker
    lateinit var resumeData: ResumeData
    lateinit var bufferGauge: Gauge
    lateinit var requestCounter: Counter
    lateinit var uiState: UiState
    lateinit var engineConfig: EngineConfig
    lateinit var hashFailCounter: Counter
    lateinit var seekCounter: Counter
    lateinit var stallCounter: Counter
    lateinit var peerGauge: Gauge
    lateinit var queueGauge: Gauge
    lateinit var readLatency: Histogram
    lateinit var retryCounter: Counter
    lateinit var speedGauge: Gauge
    lateinit var windowGauge: Gauge
    lateinit var writeLatency: Histogram
    lateinit var evictionCounter: Counter
    val directoryPieceSelection: Boolean = false
    lateinit var eventChannel: EventChannel
    lateinit var blockMap: BlockMap
    lateinit var networkMonitor: NetworkMonitor
    val eventLock: Any = Any()
    lateinit var stateFlow: MutableValue
    /**
     * A ConcurrentHashMap key set allows concurrent add and remove without external locking. add
     * returns false when the piece index is already present, so a duplicate insert leaves the set
     * unchanged.
     */
    val bannedPeers: ConcurrentHashMap.KeySetView<Int, Boolean> = ConcurrentHashMap.newKeySet()
    /**
     * LinkedHashSet keeps insertion order but is not synchronized, so it needs a lock whenever
     * more than one thread reaches it.
     */
    val ignoredPeers: LinkedHashSet<Int> = LinkedHashSet()
    lateinit var alertChannel: EventChannel
    val resumeLock: Any = Any()
    lateinit var cacheHits: CacheCounter
    lateinit var flushTask: TaskSlot
    lateinit var cacheMisses: CacheCounter
    lateinit var httpSource: HttpSource
    @Volatile lateinit var secondaryStreamReader: StreamReader
    lateinit var streamBuffer: StreamBuffer
    lateinit var streamClock: StreamClock
    lateinit var requestQueue: RequestQueue
    lateinit var eventLog: EventLog
    lateinit var priorityTable: PriorityTable
    lateinit var playerBridge: PlayerBridge
    lateinit var pieceTimer: PieceTimer
    val hashFailedPieces: ConcurrentHashMap.KeySetView<Int, Boolean> = ConcurrentHashMap.newKeySet()
    val holdersLock: Any = Any()
    lateinit var playerListener: PlayerListener
    lateinit var storageWriter: StorageWriter
    lateinit var tickTimer: Timer
    lateinit var announceTask: TaskSlot
    lateinit var progressFlow: MutableValue
    lateinit var writeQueue: WriteQueue
    /**
     * ReentrantLock lets the thread that holds it lock again. Each lock() needs a matching
     * unlock(), normally in a finally block, or other threads block forever.
     */
    val writeLock: ReentrantLock = ReentrantLock()
    lateinit var dataIndex: DataIndex
    lateinit var deadlineTable: DeadlineTable
    lateinit var haveTracker: HaveTracker
    lateinit var cacheSizeSetting: SettingValue
    lateinit var startupGate: StartupGate
    @Volatile lateinit var pendingPhase: SessionPhase
    @Volatile var phaseChanged: Boolean = false
    lateinit var initialPhase: SessionPhase
    lateinit var phaseListener: PhaseListener
    lateinit var logger: Logger
    lateinit var cacheIndex: CacheIndex
    lateinit var fileMapper: FileMapper
    @Volatile var forgottenPieces: Set<Int> = emptySet()
    /**
     * HashSet is neither ordered nor synchronized.
     */
    val blockBitmap: HashSet<Int> = HashSet()
    /**
     * LinkedHashMap iterates keys in insertion order, and re-putting an existing key keeps its
     * original position.
     */
    val pieceDeadlines: LinkedHashMap<Int, Long> = LinkedHashMap()
    val advanceLock: Any = Any()
    val headPieces: LinkedHashSet<Int> = LinkedHashSet()
    lateinit var webSeeds: WebSeedPool
    lateinit var chunkReader: ChunkReader
    lateinit var bandwidthGauge: BandwidthGauge
    lateinit var pieceLedger: PieceLedger
    lateinit var readyLatch: SyncLatch
    lateinit var pollTask: ScheduledTask
    lateinit var progressReporter: ProgressReporter
    lateinit var speedFlow: MutableValue
    lateinit var metadataFetcher: MetadataFetcher
    lateinit var bufferSizeSetting: SettingValue
    lateinit var flushScheduler: FlushScheduler
    @Volatile var cachedResult: Any? = null
    lateinit var swarmView: SwarmView
    lateinit var verifyTask: TaskSlot
    lateinit var closingHook: ClosingHook
    lateinit var saveTask: ScheduledTask
    lateinit var resumeTask: TaskSlot
    lateinit var taskQueue: TaskQueue
    lateinit var closeLatch: SyncLatch
    @Volatile lateinit var pendingRead: PendingRead
    @Volatile lateinit var streamSnapshot: StreamSnapshot
    lateinit var ffmpegDecoder: DecoderGate
    lateinit var readRequest: ReadRequest
    lateinit var storageLayout: StorageLayout
    lateinit var requestedRanges: RangeSet
    lateinit var byteWindow: ByteWindow
    lateinit var sessionStats: SessionStats
    @Volatile var peerCount: Int = 0
    lateinit var piecePriorities: PiecePriorities
    lateinit var uploadPolicy: UploadPolicy
    lateinit var secondaryCacheHandle: CacheHandle
    /**
     * Like started and stopped, closedOnce admits one winner of compareAndSet(false, true), and
     * later callers get false.
     */
    val closedOnce: AtomicBoolean = AtomicBoolean()
    lateinit var watchdogTimer: Timer
    lateinit var peersFlow: MutableValue
    @Volatile var closeAction: Any? = null
    var lastStallTime: Long = 0L
    lateinit var errorFlow: MutableValue
    lateinit var announceState: AnnounceState
    lateinit var cacheEvictions: CacheCounter
    lateinit var peerFilter: PeerFilter
    lateinit var downloadedRanges: RangeSet
    lateinit var verifiedRanges: RangeSet
    lateinit var verifyQueue: VerifyQueue
    @Volatile var lastSeekTime: Long = 0L
    lateinit var streamStats: MutableStateFlow<StreamStats>
    @Volatile var lastPlayerSample: Long = 0L
    lateinit var bufferFlow: MutableValue
    lateinit var streamWatcher: StreamWatcher
    internal lateinit var cleanupTask: app.cache2.CleanupTask
    lateinit var cacheSweeper: CacheSweeper
    val flushPending: AtomicBoolean = AtomicBoolean()
    val activeFiles: ConcurrentHashMap.KeySetView<Int, Boolean> = ConcurrentHashMap.newKeySet()
    /**
     * shutdownStarted follows the same single-winner pattern as closedOnce.
     */
    val shutdownStarted: AtomicBoolean = AtomicBoolean()
    /**
     * AtomicReference.compareAndSet compares by identity (===), not equals, so an equal but
     * distinct object will not match the expected value.
     */
    val pendingError: AtomicReference<Any?> = AtomicReference()

  // ---- moved from TorrentSession.2.kt ----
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
/**
 * Constructor parameters without val (initialState, ioDispatcher, purpose, forgottenOnOpen,
 * siblings, preferredStorage) are read only while the object is built. Some are copied into
 * properties below, such as state, purpose, openedAs and forgottenOnOpen.
 */
  // Reading this before it is assigned throws UninitializedPropertyAccessException.
  lateinit var window: PieceWindow
  var markedAt: Long = 0
  @Volatile var touchedAt: Long = 0
  var pendingJob: CompletableJob? = null
  @Volatile var updatedAt: Long = 0
  var checkedAt: Long = 0
  var flagged: Boolean = false
  @Volatile var detached: Boolean = false

  val requestLog = RequestLog().also {
    it.quota = config.requestQuota
    it.events = ArrayList()
    it.lastAt = -1L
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
  val downloadQueue = lazy(SessionTask(this, 5))
  val activeReads = AtomicInteger()
  val pendingPieces = LinkedHashSet<Any>()
  val bytesRead = AtomicLong()
  val ioMutex = Mutex()
  val readLock = ReentrantLock()
  val opened = kotlinx.coroutines.CompletableDeferred<Unit>()
  var readerCount = 0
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
  val stallDetector = StallDetector(config.readStallThresholdMs)
  // The bitmap covers the file's inclusive piece range, firstPiece through lastPiece.
  val bitmap = PieceBitmap(fileLayout.firstPiece, fileLayout.lastPiece)
  val queue = PunchQueue().also { it.pending = emptyList() }
  val readMeter = ReadMeter()
  val startStamp = StartStamp().also { it.at = Platform.current().currentTimeMillis() }
  val requestedPieces: ConcurrentHashMap.KeySetView<Int, Boolean> = ConcurrentHashMap.newKeySet()
  val deliveredPieces: ConcurrentHashMap.KeySetView<Any, Boolean> = ConcurrentHashMap.newKeySet()
  val queueLock = Any()
  val rollingRate = RollingAverage(7)
  val deadlines = DeadlineBook()
  // A conflated channel keeps only the newest value that has not been received, so senders never
  // suspend and repeated wakeups collapse into one.
  val wakeups = Channel<Any?>(Channel.CONFLATED)
  val seekTarget = MutableStateFlow(-1L)
  var lastPieces: Any = emptySet<Any>()
  val deferredCheck = lazy(SessionTask(this, 13))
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
      val tracker = holder.trackerStats
      val onProbe = SessionTask(this, 18)
      val isFinished = bitmap::isFinished
      val onSettle = SessionTask(this, 19)
      engine.refresh()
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
    if (config.pieceRepeatLines) {
      val tracker = PieceTracker(SessionCallback(this, 4))
      Platform.current().log(LogLevel.Info, "TorrentSession", "Piece repeats: on infoHash=$infoHash", null)
      tracker
    } else {
      null
    }
  val readHook = SessionHook(this, 1)
  // The purpose can change later. openedAs keeps the value given at construction.
  @Volatile @set:JvmName("putPurpose") var purpose: SessionPurpose = purpose
  // This starts true only for sessions opened for Download.
  @Volatile var downloading: Boolean = purpose == SessionPurpose.Download
  val openedAs: SessionPurpose = purpose
  // An explicit preference always wins. Otherwise a session without a request tracker stores to
  // Disk, and one with a tracker stores to Memory.
  override val storageMode: StorageMode =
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
    fileIndex,
    config.overlapWindowMs,
  )
  // This file's own receipt goes into the catalog after the others' overlaps are taken.
  init {
    receiptStore.catalog.record(FileReceipt(fileIndex, Clock.elapsedRealtime()))
  }
  val readCursor = ReadCursor(PieceWindow(fileLayout.firstPiece, fileLayout.lastPiece))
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
  val scheduler: SessionPieceScheduler = run {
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
    SessionPieceScheduler(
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

  val memoryPolicy = lazy(SessionTask(this, 12))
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
          config.memoryPressureParams(),
          StoreCallback(memoryTracker, 4),
          diagnostics,
        )
      } else {
        null
      }
    // The pool host is created before the hybrid pool because the hybrid pool takes it as its
    // first argument.
    poolHost = PoolHost(this)
    peerTracker = PieceTracker(holder.session, handle)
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
  val decoderProbe = DecoderGate()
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
    val ceilingBps = if (storageMode == StorageMode.Disk) config.diskPaceBytesPerSec else 0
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
  @Volatile var closed = false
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

  // No piece declares these fields, but the init block below assigns each of them once; the
  // types follow those assignments.
  val lastAlert: ae.i_2
  val writeSamples: RateSample
  val peerSamples: RateSample
  val bandwidthShare: BandwidthShare
  val bytesSkipped: AtomicLong
  @Volatile var lastPlayhead: Long
  val pieceCounter: PieceCounter
  @Volatile var lastDeadline: Long
  val inspector: Lazy<Any?>
  val healthScore: HealthScore
  val bufferEstimator: BufferEstimator
  val mainJob: Job
  val inFlight: ConcurrentHashMap.KeySetView<Any, Boolean>
  val failure: AtomicReference<Throwable?>
  // Declared before the init block that assigns them (their pieces declared them further down).
  val startedSignal: kotlinx.coroutines.CompletableDeferred<Unit>
  var seekTracker: SeekTracker
  val bytesServed: AtomicLong
  val disposed: AtomicBoolean
  var openedAt: Long
  val retryCount: AtomicInteger
  // The fields above; the startup job is launched by the last init block of the class, below every field.
  init {
    seekTracker = SeekTracker()
    startedSignal = kotlinx.coroutines.CompletableDeferred<Unit>()
    lastAlert = ae.i_2(0).also { it.a = -1L }
    writeSamples = RateSample()
    peerSamples = RateSample()
    bandwidthShare = BandwidthShare(bandwidth)
    bytesServed = AtomicLong()
    bytesSkipped = AtomicLong()
    lastPlayhead = -1L
    pieceCounter = PieceCounter(fileIndex)
    lastDeadline = -1L
    inspector = lazy(SessionTask(this, 17))
    healthScore = HealthScore()
    bufferEstimator = BufferEstimator(ThroughputWindow(config, 0), fileLayout, config.playerBufferAheadBytes)
    retryCount = AtomicInteger(0)
    stopping = AtomicBoolean(false)
    openedAt = Clock.elapsedRealtime()
    inFlight = ConcurrentHashMap.newKeySet()
    disposed = AtomicBoolean()
    failure = AtomicReference()
  }

  // ---- moved from TorrentSession.3.kt ----
/*
 * Holds one torrent's streaming state and provides companion helpers that read it.
 * isPieceSkippable combines cacheTarget, currentPlan, aheadConfig, the active extent count and
 * pending requests to filter pieces. sumPartialBytes and hasUnfinishedPiece query native
 * libtorrent objects and free them in finally blocks. fetchStopPoint runs a PieceWriter over the
 * tail range and turns failures into FillResult values.
 */
  /**
   * The start time is reused by fetchStopPoint only when this range equals the tail being filled.
   */
  @Volatile var fillStartedAt: Pair<PieceRange, Long>? = null
  @Volatile var currentPlan: PieceRange? = null
  @Volatile lateinit var cacheTarget: HeadTailPlan
  @Volatile var activeExtentCount: Int = 0
  lateinit var aheadConfig: AheadConfig

  // Pieces requested from the engine and not yet delivered.
  fun getPendingRequests(): Int = requestedPieces.size

  // Resets the read position reported for this torrent; another info hash is ignored.
  fun updateStatus(position: Long, hash: String) {
    if (hash == infoHash) readPosition = position
  }

  // "head" or "tail" for a piece of the cache target's head or tail range, else null.
  fun headOrTail(piece: Int): String? {
    if (!::cacheTarget.isInitialized) return null
    val target = cacheTarget
    return when {
      target.head.contains(piece) -> "head"
      target.tail?.contains(piece) == true -> "tail"
      else -> null
    }
  }

  // The ready gate fired: whoever waits for the session to be ready may go on.
  fun fulfillReadyDeadline() {
    ready.complete(Unit)
  }

  // A piece of the segment passed verification, so it counts as held.
  fun verifiedSegmentPiece(piece: Int): Boolean = bitmap.setPiece(piece)

  // The segment's storage failed: the session treats it as lost storage.
  fun failSegmentStorage(error: Throwable?) {
    onStorageLost()
  }

  // Memory storage that spills to disk.
  fun isHybrid(): Boolean = requestTracker != null && spillCache != null

  // Both forgets drop the piece outright; the hybrid one is chosen first (see scheduler).
  fun hybridForget(piece: Int): Boolean = forgetPiece(piece, false)

  fun memoryForget(piece: Int): Boolean = forgetPiece(piece, false)

  fun poolCounterFields(): String = "poolPaused=${poolPaused.get()} poolDraining=${poolDraining.get()}"

  // ---- moved from TorrentSession.4.kt ----
/*
 * Holds the state of one streaming session for a single file of a torrent, and handles shutting it
 * down. forgetStopPoint waits for the stop's requests to settle and drops the pieces it may drop,
 * always releasing the stop's lease. It then waits for transfer progress, verifies pieces, saves
 * if asked, publishes state, logs and completes the completion deferred. cleanupPreparation waits
 * for the session scope's job, clears piece deadlines, resets read-ahead, unregisters the cache
 * client and runs the preparation cleanup callback.
 */
/**
 * The constructor is private, so instances can only be built from inside this class or its
 * companion.
 */
    @Volatile
    var startState: StartState? = null

    @Volatile
    var mediaProbe: MediaProbe? = null

    @Volatile
    var cacheEntry: CacheEntry? = null

    // Unlike most neighbouring fields these counters are not @Volatile, so a write on one thread
    // has no visibility guarantee for a read on another.
    var readBytes: Long = 0L
    var writtenBytes: Long = 0L

    @Volatile
    var lastActivityAt: Long = 0L

    @Volatile
    var lastAlertAt: Long = 0L

    @Volatile
    var bufferState: BufferState? = null

    var startedAt: Long = 0L
    var pausedAt: Long = 0L

    // Set by forgetStopPoint: true only when forgetting returned a result and persistence was
    // requested, even if the save itself returned false.
    @Volatile
    var stopPointPersisted: Boolean = false

    @Volatile
    lateinit var pieceMap: PieceMap

    @Volatile
    var pendingBytes: Long = 0L

    var lastError: String? = null
    var displayName: String? = null
    var loggedStart: Boolean = false

    @Volatile
    lateinit var havePieces: HaveSet

    suspend fun forgetStopPoint(stop: StopPoint, persist: Boolean) {
        // Waiting first means the Accepted check below sees settled request states.
        stop.requestBatch.awaitSettled()
        ownerTracker?.listener?.onStopStarted(ownerId)
        ownerTracker?.listener?.onStopFinished(ownerId)
        val start = Platform.current().elapsedRealtime()

        // While a request is accepted, pieces inside the active window are kept.
        val outside: List<Int> =
            if (stop.requestBatch.requests.any { it.ticket.state.value == RequestStatus.Accepted }) {
                // Example: with a window from 10 to 20 and stop pieces 5, 15 and 25, only 5 and 25
                // are forgotten while 15 stays.
                stop.pieces.filter { piece ->
                    val first = pieceWindow.first
                    piece > pieceWindow.last || first > piece
                }
            } else {
                stop.pieces
            }

        // runCatching turns any forget failure into a warning and a null result, and the finally
        // releases the stop's lease on every path.
        val forgetResult: ForgetOutcome? = try {
            val result = runCatching { forgetPieces({ piece -> forgetPiece(piece, false) }, outside) }
            result.exceptionOrNull()?.let { e ->
                Platform.current().log(
                    LogLevel.Warn,
                    "TorrentSession",
                    "Stop point forget failed: $e infoHash=$infoHash",
                    null
                )
            }
            result.getOrNull()
        } finally {
            stop.lease.release()
        }
        val forgetMs = Platform.current().elapsedRealtime() - start

        val progress = awaitTransferProgress()
        val verified = verifyPieces()
        // With persist false, saved stays false, so the outcome below can never be Saved.
        val saved = if (persist) stopPointStore.save() else false

        // fill is null when there is no transfer. The finally block updates the persisted flag and
        // publishes state even if commitExit or finishTransfer throws.
        val fill: FillReport? = try {
            if (stop.exit != null && progress.status == "done" && verified) {
                commitExit()
            }
            stop.transfer?.let { transfer ->
                finishTransfer(transfer, progress.status == "done" && verified)
            }
        } finally {
            stopPointPersisted = forgetResult != null && persist
            refreshConfig()
        }

        // Branch order matters: stalled and gone win over everything else. Saved needs all four
        // conditions, so a done and verified transfer without a save or a forget result ends as
        // Failed.
        val outcome = when {
            progress.status == "stalled" -> StopOutcome.Stalled
            progress.status == "gone" -> StopOutcome.Gone
            progress.status == "done" && verified && saved && forgetResult != null -> StopOutcome.Saved
            else -> StopOutcome.Failed
        }
        val sinceCloseMs = Platform.current().elapsedRealtime() - stop.closedAt
        pieceFlusher.flush()

        val context = "${sessionLabel.text()}${stateSuffix()}"
        val exit = stop.exit
        val at = if (exit == null) "close" else "exit"
        // With no exit the log line reports zero pieces and bytes.
        val piecesText = exit?.describe(layout) ?: "pieces=0 bytes=0"
        val platform = Platform.current()
        platform.log(
            LogLevel.Info,
            "TorrentSession",
            "Stop point: owner=$ownerId at=$at $piecesText protected=${stop.protectedCount}" +
                " partialInSet=${stop.partialInSet} partialOutside=${stop.partialOutside}" +
                " partialAtClose=${stop.partialAtClose} outside=${outside.size} handed=${stop.handed}" +
                " forgotten=${forgetResult?.forgotten?.size ?: "-"} kept=${forgetResult?.kept?.size ?: "-"}" +
                " stoppedBy=${forgetResult?.stoppedBy ?: "-"} forgetMs=$forgetMs" +
                " sinceCloseMs=$sinceCloseMs ${progress.describe()} $context infoHash=$infoHash",
            null
        )

        stop.transfer?.let { transfer ->
            val fillText = fill?.describe(transfer.pieceMap) ?: "fill=partial reason=transfer-error"
            Platform.current().log(
                LogLevel.Info,
                "TorrentSession",
                "Stop point fill: owner=$ownerId at=exit transfer=${progress.status} $fillText $context infoHash=$infoHash",
                null
            )
        }
        // The outcome is published only after the logs are written, so anything awaiting
        // completion resumes after this point.
        stopCompletion.complete(outcome)
    }

    /** How the stop's transfer ended: done, stalled (no progress within the wait) or gone. */
    class TransferProgress(val status: String, val waitedMs: Long) {
        fun describe(): String = "transfer=$status transferWaitMs=$waitedMs"
    }

    // Waits until the pending bytes are written out, the handle goes away or ten seconds pass.
    suspend fun awaitTransferProgress(): TransferProgress {
        val start = Platform.current().elapsedRealtime()
        while (true) {
            val waited = Platform.current().elapsedRealtime() - start
            if (!handle.isValid()) return TransferProgress("gone", waited)
            if (pendingBytes <= 0L) return TransferProgress("done", waited)
            if (waited >= 10_000L) return TransferProgress("stalled", waited)
            delay(100L)
        }
    }

    // True while no piece of the file has failed its hash check.
    fun verifyPieces(): Boolean = synchronized(failedPieces) { failedPieces.isEmpty() }

    // The exit point is committed by saving the session's resume state.
    fun commitExit() {
        requestSave()
    }

    // Fills the transfer's pieces as a stop point when the transfer completed and verified;
    // otherwise the fill is reported partial.
    suspend fun finishTransfer(transfer: StopPoint.Transfer, complete: Boolean): FillReport =
        if (complete) fetchStopPoint(this, transfer.pieceMap, 0L)
        else FillReport("partial", "transfer", -1, -1, -1, -1, -1L)

    fun stateSuffix(): String = " purpose=$purpose closed=$closed"

    suspend fun cleanupPreparation(): Boolean {
        // join suspends until the scope's Job completes, so its work has finished before deadlines
        // are cleared and read-ahead is reset.
        scope.coroutineContext[Job]?.join()
        // Deadlines are cleared only while the handle is valid, and any exception from clearing is
        // dropped.
        runCatching {
            if (handleRef.isValid()) {
                handleRef.handle.clear_piece_deadlines()
            }
        }
        readAhead.reset()
        cacheRegistry.unregister(infoHash, cacheClient)
        // A failing preparation cleanup is logged as pending rather than rethrown, so the method
        // still returns.
        val result = runCatching { preparationCleanup() }
        result.exceptionOrNull()?.let { e ->
            Platform.current().log(
                LogLevel.Warn,
                "TorrentSession",
                "Preparation cleanup pending: infoHash=$infoHash $e",
                null
            )
        }
        // Every path returns false.
        return false
    }

  // ---- moved from TorrentSession.6.kt ----
/*
 * Keeps one torrent stream's shared session state and runs its periodic background work. The
 * memory stats, status log and update tick loops only do work while mode is Playback. Piece status
 * reads go through readPieceGuarded, which takes stateLock whenever a release or queued reads or
 * writes exist. Save requests are merged through two atomic flags so only one worker runs at a
 * time. evaluateState checks progress, the saved state, the ledger and piece completeness to pick a
 * SaveOutcome, and a failed segment release invalidates the payload, runs the callback and stops
 * the session.
 */
// Excerpt from the torrent session class. It holds the shared state fields and the
// background loops for playback memory stats, status logging, memory-pool release,
// update ticks, the evaluation that decides a save's result, and segment release reporting.
    /**
     * While this is non-null, readPieceGuarded reads under stateLock instead of without a lock.
     */
    @Volatile
    var activeRelease: ReleaseOperation? = null

    @Volatile
    var resolvedHash: Sha1Hash? = null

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
    @set:JvmName("putPaused") var paused: Boolean = false

    var pendingAlert: AlertBatch? = null

    @Volatile
    var lastActivityMs: Long = 0L

    var tickCount: Long = 0L

    @Volatile
    var requestedRange: PieceRange? = null

    /**
     * Any true value makes evaluateState return Partial rather than Saved.
     */
    @Volatile
    var writeFailed: Boolean = false

    @Volatile
    var startedAtMs: Long = 0L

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

    @Volatile
    var lastSaveMs: Long = 0L

    // Reads whether the handle has the piece now; readPieceGuarded decides whether under stateLock.
    private fun readPieceStatus(piece: Int): PieceReadResult = PieceReadResult(piece, handle.havePiece(piece))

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
            return "${range.first}..${range.last}"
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
            delay(config.memoryLineMs)
        }
    }

    // Its frame is DrainContinuation.
    suspend fun logSessionStatus() {
        if (!coroutineContext.isActive) {
            return
        }
        // The first report comes one interval after the loop starts, not at once.
        delay(config.partialPiecesLineMs)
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
            delay(config.partialPiecesLineMs)
        }
    }

    // Polls until the memory pool no longer holds blocks for this handle, then drops the owner
    // (its frame is IndexResumeContinuation).
    suspend fun releaseMemoryPool(owner: Int) {
        while (true) {
            // getOrDefault(false) turns any exception, including one from the drop call, into
            // another poll rather than an end to the wait.
            val released =
                runCatching {
                    if (handle.isValid()) {
                        val pool = engine.memoryPool
                        // Both pool checks must return zero before the owner is dropped; otherwise
                        // this round reports not released and the loop retries after 250 ms.
                        if (pool.pendingPersistBytes(handle) != 0L || pool.persistFailures(handle) != 0) {
                            false
                        } else {
                            val swigHandle: torrent_handle = handle.swig()
                            val pointer = pool.acquireHandle()
                            try {
                                libtorrent_ext.memoryPoolDropOwner(pointer, swigHandle, owner)
                            } finally {
                                // Runs after the drop call whether or not it throws, pairing with
                                // the earlier pool.b() call.
                                pool.unlockRead()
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

    // The single save worker: saves while requests keep coming, then lets a later request start
    // the next worker.
    private fun drainSaveRequests() {
        try {
            while (saveRequested.getAndSet(false)) {
                saveResumeData("request")
            }
        } finally {
            saveRunning.set(false)
        }
        if (saveRequested.get()) {
            requestSave()
        }
    }

    // The session's stop state is saved through its stop point store.
    fun saveState(): Boolean = stopPointStore.save()

    // The resume data kept beside the file, or null when it cannot be read.
    fun getSidecarBytes(): ByteArray? = runCatching { loadMetadataBytes() }.getOrNull()

    // Pieces finished in the session or marked had in the sidecar's resume data.
    fun completedPieceFilter(sidecar: ByteArray?): (Int) -> Boolean {
        val had = HashSet<Int>()
        if (sidecar != null) {
            val vec = sidecar.toByteVector()
            val ec = error_code()
            val params = libtorrent.read_resume_data_ex(vec, ec)
            try {
                if (!ec.failed()) {
                    val bits = params.get_have_pieces()
                    for (i in 0 until bits.size()) {
                        if (bits.get_bit(i)) had.add(i)
                    }
                }
            } finally {
                params.delete()
                ec.delete()
                vec.delete()
            }
        }
        return { piece -> completion.isFinished(piece) || piece in had }
    }

    // Its frame is SelectPeersContinuation: the required and the sidecar pieces live across the wait.
    suspend fun evaluateState(
        requiredPieces: Set<Int>,
        sidecarPieces: Set<Int>,
    ): SaveOutcome {
        try {
            // Each early check returns Failed: progress not done, the state or ledger save
            // failing, or ledger verification failing.
            if (awaitTransferProgress().status != "done") {
                return SaveOutcome.Failed
            }
            if (!saveState() || !recordPackLedger()) {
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

    // Its frame is UpdateLoopContinuation.
    suspend fun runUpdateLoop() {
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

  // ---- moved from TorrentSession.7.kt ----
/*
 * Runs one cache-trimming pass for a streaming torrent session. It decides whether the stream's
 * on-disk footprint must shrink, picks pieces to release, and switches a growth brake on or off. A
 * pass first returns early for a closed session, a running recheck, a trigger the gate no longer
 * treats as current, or a broken volume. On disk-backed sessions it then does housekeeping on the
 * punch queue and on releases left pending. For playback only, it then walks the cache and builds
 * a DiskBudget with limit, brakeAt and cutAt thresholds. It releases packs and window or ahead
 * plans, can claim space from the ledger, and finally publishes the starved and slow flags, the
 * release status, the brake decision and a ReleaseReport.
 */
/**
 * Session state is shared between trimCache and other callers, so most flags are volatile, and the
 * brake, the punch queue and the releaser are each guarded by their own monitor.
 */
    /**
     * Compared against the time needed to read to the end, which sets the slow flag when ahead
     * tracking is on.
     */
    @Volatile var runwayMs: Long = 0L
    @Volatile var lastSampleAt: Long = 0L
    /**
     * Overwritten on every pass that reaches the brake decision.
     */
    var punchPending: Boolean = false
    /**
     * Set when a recheck has ended and cleared when the brake engages or when a Hold rewrites the
     * zone, so the zeroed priorities are applied again after a recheck.
     */
    @Volatile var zoneRewritePending: Boolean = false
    /**
     * Stays true while passes see a recheck running; the next pass without a recheck turns it into
     * zoneRewritePending.
     */
    @Volatile var sawRecheck: Boolean = false
    @Volatile var pendingMark: Pair<*, *>? = null
    @Volatile var statusSnapshot: StatusSnapshot? = null
    var pinnedSpan: PieceSpan? = null
    @Volatile var task: kotlin.ranges.LongRange? = null
    @Volatile var releaseReport: ReleaseReport? = null
    var lastTrimAt: Long = 0L
    @Volatile var lastWalkAt: Long = 0L
    @Volatile var warmedUp: Boolean = false
    /**
     * Holds the start time of the last pass that ran to the end; passes that return early leave it
     * unchanged.
     */
    @Volatile var lastReleaseAt: Long = 0L
    /**
     * Time taken by the most recent walkCache call, in milliseconds.
     */
    var walkMs: Long = 0L
    /**
     * Time taken by the most recent window release batch, in milliseconds.
     */
    var batchMs: Long = 0L
    /**
     * While null, no "behind" claim and no ahead plan is tried, and the pass cannot count as unmet
     * or starved.
     */
    @Volatile var readSpan: PieceSpan? = null
    var announced: Boolean = false
    /**
     * Playback passes return before doing any work while this is null.
     */
    @Volatile var playbackMap: PieceMap? = null
    @Volatile var punchQueueOnOpenDone: Boolean = false
    lateinit var cacheLedger: CacheLedger
    val profile: TorrentProfile? = null
    lateinit var volumeProbe: VolumeProbe
    lateinit var streamSource: TorrentSource
    lateinit var streamFile: File
    /**
     * Returns the cached disk walk, whose ageMs widens the slack for bytes that may land after the
     * walk was taken.
     */
    lateinit var walkCache: () -> WalkSnapshot
    val streamIndex: Int = 0
    lateinit var cachePolicy: CachePolicy
    lateinit var configHolder: kotlinx.coroutines.CoroutineScope
    lateinit var peers: PeerRegistry
    lateinit var onError: Function1<Any?, Any?>
    val memoryBacked: Boolean = false
    @Volatile var availabilityMap: PieceMap? = null
    lateinit var punchQueue: PunchQueue
    lateinit var packTracker: PackTracker
    /**
     * Rounded-up number of pieces covering the 10% headroom plus the configured reserve,
     * recomputed on each disk-backed playback pass.
     */
    @Volatile var reservePieces: Int = 0
    lateinit var aheadTracker: AheadTracker
    lateinit var releaser: PieceReleaser
    lateinit var triggerGate: TriggerGate
    lateinit var pieceWatcher: PieceWatcher
    lateinit var retryState: RetryState
    lateinit var reader: PieceReader
    @Volatile var lastMessage: String? = null
    lateinit var usageMeter: UsageMeter
    @Volatile var bytesPerMinute: Long = 0L
    lateinit var handleHolder: kotlinx.coroutines.Deferred<*>
    /**
     * Pieces being read now are excluded from window releases.
     */
    val readingPieces: ConcurrentHashMap.KeySetView<Int, Boolean> = ConcurrentHashMap.newKeySet()

    /** Cut point and limit of the last disk-backed playback pass, in bytes. */
    @Volatile var cutoffBytes: Long = 0L
    @Volatile var cutoffLimit: Long = 0L
    /** Deficit of the last release window the pass noted. */
    @Volatile var windowDeficit: Long = 0L

    // The piece under the current read position, or -1 before the first read.
    fun currentReadPiece(): Int = if (readPosition < 0L) -1 else geometry.pieceAt(readPosition)

    // The cache bytes, limit and time needed that the last disk-backed pass published.
    @Volatile var publishedCacheBytes: Long = 0L
    @Volatile var publishedLimit: Long = -1L
    @Volatile var publishedNeededMs: Long? = null

    // The total is measured only under a hard cap; the caps are a half, three quarters and all of
    // it, and the reserve is the engine's extra reserve.
    fun cacheLimits(): CacheLimits {
      val cap = limits.hardCap
      val caps = if (cap > 0L) listOf(cap / 2, cap * 3 / 4, cap).map { CapLevels.Cap(it) } else emptyList()
      return CacheLimits(cap > 0L, config.memoryReserveExtraBytes, caps)
    }

    // Time until the published cache bytes grow to the cut point (never past the limit) at
    // bytesPerMinute; 0 once there, null while nothing grows.
    fun etaMs(cutAt: Long, limit: Long): Long? {
      val left = minOf(cutAt, limit) - publishedCacheBytes
      if (left <= 0L) return 0L
      val rate = bytesPerMinute
      return if (rate > 0L) left * 60000L / rate else null
    }

    // Keeps the pass's figures for etaMs and the status readers.
    fun publishUsage(limit: Long, fileOnDisk: Long, neededMs: Long?) {
      publishedLimit = limit
      publishedCacheBytes = fileOnDisk
      publishedNeededMs = neededMs
    }

    // Turns releasing off for the rest of the session; only the first reason is logged.
    fun disableRelease(reason: String, message: String) {
        if (!releaser.enabled) return
        releaser.enabled = false
        Platform.current().log(LogLevel.Warn, "TorrentSession", "$message reason=$reason infoHash=$infoHash", null)
    }

    // A piece held for a retry may be released again unless it is being read or is pinned.
    fun diskRetryAllowed(piece: Int): Boolean = piece !in readingPieces && !isPinned(piece)

    // Release messages are logged once each: a repeat of the last one is dropped.
    fun logRelease(message: String) {
        if (message == lastMessage) return
        lastMessage = message
        Platform.current().log(LogLevel.Info, "TorrentSession", "$message infoHash=$infoHash", null)
    }

    // Bytes of this stream held in memory; none when no memory window exists.
    fun memoryBytes(): Long = memoryWindowBytes() ?: 0L

    // The read span grows with the read piece and starts over when reading goes back before it.
    fun trackReadPiece(piece: Int) {
        if (piece < 0) return
        val span = readSpan
        readSpan = if (span == null || piece < span.first) PieceSpan(piece, piece) else PieceSpan(span.first, maxOf(span.last, piece))
    }

    // Block requests queued on the engine for this stream.
    fun queuedBlocks(): Long = queuedRequestCount().toLong()

    fun updateCutoff(cutAt: Long, limit: Long) {
        cutoffBytes = cutAt
        cutoffLimit = limit
    }

    // A claim is needed under a known limit once what is on disk leaves less than one minimum
    // pack below the cut point.
    fun needsClaim(onDisk: Long, minPackBytes: Long): Boolean =
        cutoffLimit > 0L && cutoffBytes - onDisk < minPackBytes

    // Finished pieces in a row from the piece at the read position on.
    fun finishedAhead(position: Long): Int {
        if (position < 0L) return 0
        var piece = geometry.pieceAt(position)
        var count = 0
        while (piece <= geometry.lastPiece() && completion.isFinished(piece)) {
            count++
            piece++
        }
        return count
    }

    fun noteWindow(deficit: Long, message: String) {
        windowDeficit = deficit
        logRelease(message)
    }

    // Sets every piece of the file to the mode's priority in one batch; returns the pieces sent.
    fun applyPriorities(mode: PriorityMode, force: Boolean): Int {
        val priority = if (mode == PriorityMode.Ignore) PiecePriority.Ignore else PiecePriority.Default
        val changes = (pieceLayout.firstPiece()..pieceLayout.lastPiece()).map { PiecePriorityChange(it, priority) }
        applyPriorities("growthBrake$mode", changes, force)
        return changes.size
    }

    /**
     * Punches the holes of the queued pieces into the data file, in queue order, and drops each
     * punched piece from the queue. A piece the disk may not release now (being read or pinned)
     * blocks the drain when [stopOnBusy] is set and is skipped otherwise; a punch that fails ends
     * the drain with its error code.
     */
    fun drainPunches(stopOnBusy: Boolean): PunchDrain {
        val queue = punchQueue
        val queued = synchronized(queue) { queue.pending.toList() }
        val size = geometry.pieceSize.toLong()
        val first = geometry.firstPiece()
        val fileLength = dataFile.length()
        val punched = ArrayList<Int>()
        var blocked = false
        var failure: String? = null
        for (piece in queued) {
            if (!diskRetryAllowed(piece)) {
                if (stopOnBusy) {
                    blocked = true
                    break
                }
                continue
            }
            // Byte range of the piece in the file, counted from the file's first piece.
            val start = (piece - first).toLong() * size
            val length = minOf(size, fileLength - start)
            val code = if (length > 0L) HolePunch.punchHole(start, length, dataFile.absolutePath) else 0
            if (code != 0) {
                failure = "piece=$piece code=$code"
                break
            }
            punched.add(piece)
        }
        if (punched.isNotEmpty()) {
            synchronized(queue) { queue.forget(punched) }
        }
        return PunchDrain(punched, blocked, failure)
    }

    /**
     * The release pass of a memory-backed session: the bytes above the budget's cut (keeping the
     * same three seconds of download as margin as the disk pass) are freed from the finished pieces
     * behind the read piece, farthest behind first. Pieces being read or pinned stay, as the
     * releaser's check says.
     */
    fun releaseFromMemory(budget: DiskBudget, physical: Long, measured: Long?, readPiece: Int, downloadRate: Long) {
        val margin = maxOf(downloadRate, 30_000_000L) * 3000L / 1000
        val window = budget.window(0L, margin)
        if (window.state != WindowState.Binding) return
        val size = geometry.pieceSize.toLong()
        val count = ((window.releaseBytes + size - 1L) / size).toInt()
        val first = geometry.firstPiece()
        val behind = (first until maxOf(first, readPiece)).filter { completion.isFinished(it) }.take(count)
        if (behind.isEmpty()) return
        val result = releaser.release(behind, ::diskRetryAllowed, { "memory" })
        packTracker.noteForgotten(result.forgotten + result.notHad)
        logRelease("Release from memory: physical=$physical measured=$measured forgotten=${result.forgotten} busy=${result.busy}")
    }

    /**
     * downloadRate is taken in bytes per second. A trigger is checked again after the walk because
     * the walk can be slow.
     */
    suspend fun trimCache(recheckRunning: Boolean, downloadRate: Long, trigger: ReleaseTrigger?) {
        val startedAt = Platform.current().currentTimeMillis()
        if (closeLatch.isClosed()) return
        // While a recheck runs, the pass does nothing except remember that one was seen.
        if (recheckRunning) {
            sawRecheck = true
            return
        }
        // A recheck ended since the last pass, so the brake zone has to be written again.
        if (sawRecheck) {
            sawRecheck = false
            zoneRewritePending = true
        }
        if (trigger != null && !triggerGate.isCurrent(trigger)) return
        val playback = purpose == SessionPurpose.Playback
        // A trigger supplies its own read offset; without one, the current read piece is used.
        val readPiece = if (trigger != null) geometry.pieceAt(trigger.read.offset) else currentReadPiece()
        if (playback && (readPiece < 0 || playbackMap == null)) return
        // The probe result is cached on the probe itself; only the first caller computes it.
        val volume = if (memoryBacked) {
            null
        } else {
            val probe = volumeProbe
            // Checked once outside the lock and again inside it, so concurrent passes run the
            // probe only once.
            probe.cached ?: synchronized(probe) {
                probe.cached ?: probe.probe().also { probe.cached = it }
            }
        }
        if (volume is BrokenVolume) {
            disableRelease("volume broken", "Release off: ${volume.reason}")
            return
        }
        if (!memoryBacked) {
            // Once per playback session, queued punches whose pieces the file extents show as
            // already handled are dropped from both the releaser and the queue.
            if (playback && !punchQueueOnOpenDone) {
                val queue = punchQueue
                val queued = synchronized(queue) { queue.pending.toSet() }
                if (queued.isNotEmpty()) {
                    val walkStart = Platform.current().currentTimeMillis()
                    // A failure is only logged, and the one-shot flag is still set below, so the
                    // check is not repeated.
                    val outcome = runCatching {
                        val extents = FileExtents.read(dataFile.absolutePath)
                        val remaining = stillQueued(queued, geometry, extents)
                        val forgotten = queued - remaining
                        releaser.forget(forgotten)
                        queue.forget(forgotten)
                        "queued=${remaining.size} extents=${extents?.size ?: -1}"
                    }
                    val error = outcome.exceptionOrNull()
                    val summary = if (error != null) "failed=$error" else outcome.getOrNull()
                    val elapsedMs = Platform.current().currentTimeMillis() - walkStart
                    val message = "Punch queue on open: infoHash=$infoHash forgotten=${queued.size} $summary walkMs=$elapsedMs"
                    Platform.current().log(LogLevel.Info, "TorrentSession", message, null)
                }
                punchQueueOnOpenDone = true
            }
            // An empty list asks the releaser only to retry entries it already holds, within the
            // limits set by diskRetryAllowed.
            val retry = releaser.release(emptyList(), ::diskRetryAllowed, { "retry" })
            packTracker.noteForgotten(retry.forgotten + retry.notHad)
            if (retry.forgotten.isNotEmpty() || retry.busy.isNotEmpty()) {
                logRelease("Release retry: forgotten=${retry.forgotten} busy=${retry.busy}")
            }
            val drain = drainPunches(true)
            // A blocked or failed drain ends the pass before measuring, so the brake state and the
            // report stay as they were.
            if (drain.blocked || drain.failure != null) return
            val refusal = releaser.refusal
            if (refusal != null) {
                disableRelease("refusal=$refusal", "Release stopped: refusal=$refusal")
                return
            }
        }
        // Non-playback sessions stop after the housekeeping above.
        if (!playback) return
        val pending = releaser.pendingBytes()
        val walkStart = Platform.current().currentTimeMillis()
        val walk = walkCache()
        walkMs = Platform.current().currentTimeMillis() - walkStart
        val measure = walk.measure
        var exact = true
        val physical: Long
        val fileOnDisk: Long
        // Example: a total of 10 GB, own files of 2 GB, and one other tracked file of 3 GB with a
        // 1 GB allowance give a remaining of 7 GB. With this stream's key at 4 GB, fileOnDisk
        // becomes 3 GB.
        if (measure is CacheDiskWalk.Measure.Sized) {
            val key = cacheKey(streamSource.torrent.layout.folder, streamFile.name)
            physical = measure.byKey[key] ?: 0L
            val ledger = cacheLedger
            val ownKeys = ledger.ownKeys
            var ownBytes = 0L
            for (ownKey in ownKeys) {
                ownBytes += measure.byKey[ownKey] ?: 0L
            }
            // Walked total less this torrent's own files and what each other tracked file may hold;
            // unknown when a tracked file has no allowance.
            var remaining = measure.totalBytes - ownBytes
            var unaccounted = false
            // Adding two key sets gives their union, so a file that is both tracked and pending is
            // subtracted once.
            for (entry in ledger.tracked.keys + ledger.pending.keys) {
                val entryKey = cacheKey(entry.folder, entry.name)
                if (entryKey in ownKeys) continue
                val size = measure.byKey[entryKey] ?: continue
                val allowance = ledger.allowance(entry)
                if (allowance == null) {
                    unaccounted = true
                    break
                }
                remaining -= minOf(size, allowance)
            }
            val streamBytes = if (unaccounted) null else maxOf(remaining, 0L)
            exact = streamBytes != null
            fileOnDisk = maxOf((streamBytes ?: measure.totalBytes) - physical, 0L)
        } else {
            physical = diskUsage.allocatedBytes(streamFile.absolutePath)
            fileOnDisk = cacheLedger.fileBytes(infoHash, streamSource.torrent.layout.folder)
            logRelease("Release walk failed: ${(measure as CacheDiskWalk.Measure.Failed).reason}")
        }
        if (trigger != null && !triggerGate.isCurrent(trigger)) return
        val dataSize = if (memoryBacked) memoryBytes() else diskUsage.sizeOf(dataFile)
        // The measured total is used only when the limits ask for it and the walk accounted for
        // every tracked file.
        val measuredTotal: Long? = if (cacheLimits().measureTotal) cacheLedger.totals.measured.first() else null
        val measured = if (exact) measuredTotal else null
        // Counts only confirmed release entries, read under the releaser's lock so the entries
        // cannot change during the sum.
        val applying = synchronized(releaser.lock) {
            var sum = 0L
            for (entry in releaser.entries.values) {
                sum += if (entry != null && entry.confirmed) entry.span.bytes else 0L
            }
            sum
        }
        val otherFiles = diskUsage.otherFilesBytes(streamFile)
        val reserve = cacheLimits().reserveBytes
        val diskBudget = DiskBudget.of(physical, pending, measured, fileOnDisk, otherFiles, dataSize, applying, reserve)
        if (memoryBacked) {
            releaseFromMemory(diskBudget, physical, measured, readPiece, downloadRate)
            return
        }
        val onDisk = diskBudget.onDisk
        val limit = diskBudget.limit
        // Example: a limit of 2,000,000,000 gives a headroom of 200,000,000. With no reserve and
        // 4,194,304-byte pieces, that rounds up to 48 reserve pieces.
        val headroom = if (limit <= 0L) 0L else limit * 10L / 100
        val torrentProfile = profile
        val reserveBytes = if (torrentProfile != null) torrentProfile.cache.reserveBytes else engineConfig.reserveBytes
        val pieceSize = geometry.pieceSize.toLong()
        reservePieces = ((maxOf(0L, headroom + reserveBytes) + pieceSize - 1L) / pieceSize).toInt()
        trackReadPiece(readPiece)
        // Three seconds of download at the given rate, which is floored.
        val brakeMargin = maxOf(downloadRate, 30_000_000L) * 3000L / 1000
        val queued = queuedBlocks()
        val walkAge = walk.ageMs
        // Bytes that may still land: queued 16 KiB blocks plus download during the walk's age and one more second.
        val slack = maxOf(queued, 0L) * 16384L + maxOf(downloadRate, 30_000_000L) * (maxOf(walkAge, 0L) + 1000L) / 1000
        val brakeAt = limit - slack
        val cutAt = brakeAt - brakeMargin
        val thresholds = Thresholds(limit, brakeAt, cutAt)
        updateCutoff(cutAt, limit)
        val window = diskBudget.window(slack, brakeMargin)
        val summary = "onDisk=${diskBudget.onDisk} fileOnDisk=${diskBudget.fileOnDisk} otherFiles=${diskBudget.otherFiles}" +
            " limit=${diskBudget.limit} sliceLimit=${diskBudget.sliceLimit}" +
            " sliceCutAt=${diskBudget.sliceLimit - (slack + brakeMargin)}"
        val finished = finishedAhead(readPosition)
        val detail = "$summary brakeAt=$brakeAt cutAt=$cutAt finishedAhead=$finished walkAgeMs=${walk.ageMs}"
        // Example: with a 2,000,000,000 limit, 5% is 100,000,000, which is more than 90,000,000
        // plus one 4,194,304-byte piece, so the minimum pack is 100,000,000 bytes.
        val minPackBytes = maxOf(maxOf(0L, limit) * 5L / 100, brakeMargin + geometry.pieceSize)
        var claimOutcome: ClaimOutcome? = null
        // Keeps the outcome of the last claim so the status below can report it.
        val claim: suspend (String) -> Boolean = { stage ->
            val result = cacheLedger.claim(stage, physical, thresholds, onDisk, minPackBytes, limit)
            claimOutcome = result
            result.claimed
        }
        val packReleasable = packTracker.releasableBytes()
        // The ledger is claimed up front only when a claim is needed and no packed bytes can be
        // released instead.
        val claimFirst = needsClaim(onDisk, minPackBytes) && packReleasable == 0L
        var claimed = if (claimFirst) claim("window") else false
        var aheadPlan = false
        var nothingForgotten = false
        var starved = false
        var shortfall = 0L
        var unmet = false
        // Outside the Binding state, nothing is released; the window is only noted.
        if (window.state != WindowState.Binding) {
            noteWindow(onDisk - limit, "Release window ${window.state}: $detail pending=$pending packReleasable=$packReleasable")
        } else {
            val streamSpan = PieceSpan(geometry.firstPiece(), geometry.lastPiece())
            val isPinned: (Int) -> Boolean = { piece -> piece in pinnedPieces }
            // Packs are chosen first. The window plan gets only the bytes the packs leave, and its
            // minimum shrinks by however much the packs overshoot.
            val packs = packTracker.selectPacks(window.releaseBytes, minPackBytes)
            val packBytes = geometry.pieceSize.toLong() * packs.pieces.size
            val left = maxOf(0L, window.releaseBytes - packBytes)
            val minLeft = maxOf(0L, maxOf(0L, minPackBytes) - maxOf(0L, packBytes - window.releaseBytes))
            val windowMap = availabilityMap
            val planHeadroom = if (limit <= 0L) 0L else limit * 10L / 100
            val planProfile = profile
            val windowPlan = planRelease(
                readPiece,
                streamSpan,
                windowMap,
                isPinned,
                planHeadroom,
                if (planProfile != null) planProfile.cache.reserveBytes else engineConfig.reserveBytes,
                left,
                minLeft,
                geometry.packSize(),
            )
            var plan = ReleasePlan(windowPlan.shortfall, packs.pieces + windowPlan.pieces)
            val span = readSpan
            // A "behind" claim is tried only when no earlier claim succeeded and the window plan
            // found no pieces.
            if (!claimed && plan.pieces.isEmpty() && windowPlan.shortfall > 0L && span != null) {
                claimed = claim("behind")
            }
            if (plan.pieces.isEmpty() && plan.shortfall > 0L && span != null) {
                // Planning ahead of the read point starts from the ahead mark, or else from the
                // end of the read span. It needs a known limit and either no claim or a disk still
                // above brakeAt.
                if (thresholds.limit >= 0L && (!claimed || onDisk > thresholds.brakeAt)) {
                    val mark = aheadTracker.mark
                    plan = planAheadRelease(
                        mark?.piece ?: span.last,
                        streamSpan,
                        availabilityMap,
                        isPinned,
                        window.deficit(),
                        minPackBytes,
                        geometry.packSize(),
                    )
                    aheadPlan = plan.pieces.isNotEmpty()
                }
            }
            shortfall = plan.shortfall
            // Unmet means a read span exists but bytes are still short with nothing to release.
            // Starved additionally means no claim covered that.
            unmet = span != null && plan.pieces.isEmpty() && shortfall > 0L
            starved = unmet && !claimed
            if (plan.pieces.isEmpty() && claimed) {
                val message = "Release window Binding, claiming closed: deficit=${window.deficit()} shortfall=$shortfall packReleasable=$packReleasable"
                noteWindow(window.deficit(), message)
            } else if (plan.pieces.isEmpty()) {
                val message = "Release window Binding, no candidates: deficit=${window.deficit()} shortfall=$shortfall packReleasable=$packReleasable"
                noteWindow(window.deficit(), message)
            } else {
                val releaseStart = Platform.current().currentTimeMillis()
                // Pieces the releaser did not hold are reported to the pack tracker as forgotten
                // too.
                val result = releaser.release(plan.pieces, { piece: Int -> piece !in readingPieces }, { "window" })
                packTracker.noteForgotten(result.forgotten + result.notHad)
                batchMs = Platform.current().currentTimeMillis() - releaseStart
                nothingForgotten = result.forgotten.isEmpty()
                if (nothingForgotten) {
                    val message = "Release batch forgot nothing: notHad=${result.notHad} busy=${result.busy} inUse=${result.inUse}" +
                        " notApplied=${result.notApplied} refusal=${result.refusal}"
                    noteWindow(window.deficit(), message)
                } else {
                    // A batch that forgot something clears the retry error and its start time.
                    retryState.error = null
                    retryState.since = 0L
                    val message = "Release: infoHash=$infoHash readPiece=$readPiece $detail ahead=$aheadPlan" +
                        " deficit=${window.deficit()} pending=$pending selected=${plan.pieces.size}" +
                        " pack=${packs.pieces.size}/${geometry.packSize().toLong() * packs.pieces.size}" +
                        " files=${packTracker.filesOf(packs.pieces)} (${plan.pieces.first()}..${plan.pieces.last()})" +
                        " shortfall=$shortfall forgotten=${result.forgotten.size} notHad=${result.notHad}" +
                        " busy=${result.busy} inUse=${result.inUse} notApplied=${result.notApplied} refusal=${result.refusal}"
                    Platform.current().log(LogLevel.Info, "TorrentSession", message, null)
                }
            }
        }
        if (sessionState.starved != starved) {
            sessionState = sessionState.copy(starved = starved)
        }
        val bytesToEnd = geometry.bytesToEnd()
        val rate = bytesPerMinute
        // Example: 600,000,000 bytes left at 300,000,000 bytes per minute need 120,000 ms.
        val neededMs: Long? = if (rate > 0L && bytesToEnd > 0L) bytesToEnd * 60000L / rate else null
        val slow = if (aheadTracker.enabled) {
            val runway = runwayMs
            neededMs != null && runway < neededMs
        } else {
            false
        }
        if (sessionState.slow != slow) {
            sessionState = sessionState.copy(slow = slow)
        }
        if (aheadTracker.enabled) {
            // Release status is built only when ahead tracking is on, and a claim in progress
            // takes precedence over the last claim's outcome.
            val cap = CapLevels.select(measured, cacheLimits().caps)
            val claimState = if (cacheLedger.claiming.get()) ClaimState.Claiming else claimStateOf(claimOutcome)
            val capEtaMs: Long? = if (cap != null) {
                val capped = diskBudget.capped(cap.bytes)
                // The estimate is measured against a budget limited by the selected cap, using
                // that cap's own cut point.
                etaMs(capped.limit - slack - brakeMargin, capped.limit)
            } else {
                null
            }
            val cacheStatus = CacheStatus(measured, claimState, capEtaMs, cap)
            val releaseStatus = ReleaseStatus(cacheStatus, runwayMs, neededMs, claimFirst || unmet)
            // Once the session is complete, its last release status is kept as it is.
            if (!sessionState.complete) {
                sessionState = sessionState.copy(releaseStatus = releaseStatus)
            }
        }
        val brake = growthBrake
        val engaged = synchronized(brake) { brake.isEngaged() }
        // Pending bytes are read again because the releases above may have changed them.
        val decision = decideBrake(engaged, physical, releaser.pendingBytes(), thresholds)
        punchPending = decision.punchPending
        publishUsage(limit, fileOnDisk, neededMs)
        val now = Platform.current().currentTimeMillis()
        when (decision.action) {
            // The reason is chosen in order: a pending punch first, then an ahead plan, then a
            // plain threshold crossing.
            BrakeAction.Engage -> {
                val reason = if (decision.punchPending) {
                    BrakeReason.PunchPending
                } else if (aheadPlan) {
                    BrakeReason.NothingBehind
                } else {
                    BrakeReason.Threshold
                }
                // Priorities are zeroed and the rewrite flag is cleared only when engage returns
                // true.
                if (growthBrake.engage(reason, now)) {
                    val zeroed = applyPriorities(PriorityMode.Ignore, false)
                    zoneRewritePending = false
                    val message = "Growth brake on: infoHash=$infoHash reason=$reason $detail physical=$physical" +
                        " pending=${releaser.pendingBytes()} zeroed=$zeroed"
                    Platform.current().log(LogLevel.Info, "TorrentSession", message, null)
                }
            }
            BrakeAction.Release -> if (growthBrake.release(now)) {
                val raised = applyPriorities(PriorityMode.Default, false)
                val pendingNow = releaser.pendingBytes()
                val brakeInfo = growthBrake.describe(now)
                val message = "Growth brake off: infoHash=$infoHash $detail physical=$physical pending=$pendingNow raised=$raised $brakeInfo"
                Platform.current().log(LogLevel.Info, "TorrentSession", message, null)
            }
            // While the brake stays engaged after a recheck, the zeroed priorities are written
            // once more.
            BrakeAction.Hold -> {
                val stillEngaged = synchronized(brake) { brake.isEngaged() }
                if (stillEngaged && zoneRewritePending) {
                    zoneRewritePending = false
                    val zeroed = applyPriorities(PriorityMode.Ignore, false)
                    val message = "Growth brake zone rewritten after recheck: infoHash=$infoHash zeroed=$zeroed"
                    Platform.current().log(LogLevel.Info, "TorrentSession", message, null)
                }
            }
        }
        lastReleaseAt = startedAt
        val windowState = window.state
        val pendingAtEnd = releaser.pendingBytes()
        val otherFilesAtEnd = diskBudget.otherFiles
        val engagedAtEnd = synchronized(brake) { brake.isEngaged() }
        // Built from values read at the end of the pass, so pending bytes and the brake state
        // reflect this pass's releases and brake changes.
        releaseReport = ReleaseReport(
            windowState,
            physical,
            limit,
            measured,
            pendingAtEnd,
            shortfall,
            otherFilesAtEnd,
            now,
            engagedAtEnd,
            nothingForgotten,
        )
    }

  // ---- moved from TorrentSession.8.kt ----
/*
 * Streams a single file of a torrent through a libtorrent handle, keeping piece priorities,
 * stop-point fills, read-ahead logging, peer event counts and download rate samples together in
 * one session object. Flag changes on the handle are made under handleLock, and the release latch
 * and the stopped flag tell running work when to give up. Losing storage pauses the handle, trips
 * the latch and marks the state Dead, so ensureRange and stop-point fills then stop. closeSession
 * needs a set order: wait for outstanding work, clear deadlines, restore priorities, persist
 * resume data, and only then release the handle.
 */
    @Volatile
    var windowBytes: Long = 0L

    @Volatile
    var targetBytes: Long = 0L

    /**
     * Time in Platform.elapsedMillis of the last full ahead-window log, used to keep those logs at
     * least 60000 ms apart.
     */
    var lastWindowLogMs: Long = 0L

    /**
     * Last exhausted/shortfall/punchWait triple that was logged; it starts as null, so the first
     * enabled call always logs the signals.
     */
    var lastAheadSignals: Triple<Boolean, Long, Boolean>? = null

    var punchWait: Boolean = false

    var openAttempts: Int = 0

    @Volatile
    var lastRateSample: RateSample? = null

    @Volatile
    var lastRateSnapshot: RateSnapshot? = null

    @Volatile
    var storageLost: Boolean = false

    var lastRange: PieceRange? = null

    var lastPollMs: Long = 0L

    @Volatile
    var headReady: Boolean = false

    @Volatile
    var lastReadOffset: Long = 0L

    var lastCloseReason: String? = null

    /**
     * The probe in estimateIndex reads this plan, and its range is checked against pieces reported
     * as missing.
     */
    @Volatile
    var headPlan: HeadPlan? = null

    // The file's piece layout, under the name the close and range steps use.
    val layout: PieceLayout get() = pieceLayout
    lateinit var stopPoints: StopPointState
    lateinit var speedMonitor: SpeedMonitor
    lateinit var packStore: PackStore
    lateinit var stopPointCoordinator: StopPointCoordinator
    lateinit var indexCache: MutableMap<Int, Long>
    lateinit var pattern: List<Int>
    lateinit var wallClock: Function0<Any?>
    val managed: Boolean = false
    // The session's work scope, whose job (sessionScope) a close cancels and closeSession waits for.
    val coroutineScope: CoroutineScope get() = CoroutineScope(sessionScope)
    lateinit var playback: PlaybackBridge
    // The session's one latch, which other pieces call controlGate: a close flips it and wakes the readers.
    val releaseLatch: ReleaseLatch get() = controlGate
    /**
     * Serializes pause and unpause of the handle between onStorageLost and resumeIfPaused.
     */
    val handleLock: ReentrantLock = ReentrantLock()
    lateinit var rateClock: RateClock
    // The fill work runs under a job of the session's scope, which a close cancels.
    val fillScheduler: FillScheduler = FillScheduler(SupervisorJob(scope.coroutineContext[Job]))

    val pendingFiles: HashSet<Int> = HashSet()
    lateinit var packReleaser: PackReleaser
    lateinit var aheadWindow: AheadWindow
    /**
     * Rises by one on every onStorageLost call, so a repeated loss is counted again.
     */
    lateinit var storageLossCount: MutableStateFlow<Long>
    /**
     * Time bound passed to BoundedSearch for each index estimate.
     */
    val estimateTimeoutMs: Long = 0L

    lateinit var resumeGate: ResumeGate
    lateinit var peerEvents: PeerEventCounter

    val ledgerLogged: AtomicBoolean = AtomicBoolean()
    var lastPersistMs: Long = 0L
    lateinit var lazyProbe: Lazy<Any?>
    /**
     * Ring of the last 64 rate samples, written by onRateSample under the history's monitor.
     */
    lateinit var rateHistory: RateHistory
    lateinit var phaseTracker: PhaseTracker
    override fun onActiveChanged(active: Boolean) {}

    /**
     * Returns null while the speed monitor has no window yet.
     */
    override fun speedReport(): SpeedReport? {
        val window = speedMonitor.window
        if (window != null) {
            return window.report()
        }
        return null
    }

    /**
     * Any failure from pausing is swallowed by runCatching, so the latch and state updates below
     * still happen. The handle is paused before the latch is released, so waiters that wake up
     * find it already paused.
     */
    fun onStorageLost() {
        handleLock.withLock {
            storageLost = true
            runCatching {
                if (handle.isValid()) {
                    handle.setFlags(TorrentFlags.PAUSED)
                }
            }
        }
        val latch = releaseLatch
        // signalAll wakes every thread waiting on the latch condition, not just one.
        latch.lock.withLock {
            latch.finished = true
            latch.lockCondition.signalAll()
        }
        storageLossCount.update { it + 1L }
        state = state.copy(
            status = SessionStatus.Dead, storageError = StorageError.StorageUnavailable,
        )
    }

    fun resumeIfPaused() {
        if (lazyProbe.value != null) {
            throw ClassCastException()
        }
        handleLock.withLock {
            // A managed session in Download mode stays paused. Any other session is unpaused only
            // when canResume allows it, and the gate then records the resume under its own lock.
            if (canResume() && (!managed || mode != StreamMode.Download)) {
                handle.unsetFlags(TorrentFlags.PAUSED)
                val gate = resumeGate
                synchronized(gate.lock) {
                    gate.resumed = true
                }
            }
        }
    }

    /**
     * Returns null without registering anything when disabled. The ticket joins the stop scope
     * only if the scope has no cancel reason, or if the scope is live and has the same generation.
     * Otherwise the ticket is cancelled at once with the scope's reason, but the fill still runs
     * with it.
     */
    suspend fun fillStopPoint(request: StopRequest, enabled: Boolean): StopPointResult? {
        if (!enabled) {
            return null
        }
        val stopScope = stopPoints.scope
        val generation = request.generation
        // checkNotNull throws when this is called from a coroutine context that has no Job.
        val job = checkNotNull(coroutineContext[Job])
        val ticket = StopTicket()
        val cancelReason: String?
        synchronized(stopScope) {
            var reason = stopScope.cancelReason
            // A live scope of the same generation accepts the ticket whatever its stale reason.
            if (!stopScope.cancelled && stopScope.generation == generation) {
                reason = null
            }
            if (reason == null) {
                stopScope.current = ticket
                stopScope.tickets.add(ticket)
            }
            cancelReason = reason
        }
        // The ticket is cancelled after the scope monitor has been left, holding only the ticket's
        // own lock.
        if (cancelReason != null) {
            synchronized(ticket.lock) {
                ticket.cancel(cancelReason)
            }
        }
        // The ticket is removed from the scope whenever the calling job completes, whether it
        // succeeds, fails or is cancelled.
        job.invokeOnCompletion { stopScope.release(ticket) }
        // The fill gets a predicate that stays true until the release latch is released, plus the
        // requested range and the file's whole piece span from the layout.
        val fill = StopPointFill(
            { !releaseLatch.isReleased() },
            ticket,
            request.range,
            PieceRange(layout.firstPiece(), layout.lastPiece()),
            request.files,
            layout.pieceLength,
            Platform.current()::elapsedRealtime,
        )
        return try {
            fill.run()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val msg = "Stop point fill failed: $e infoHash=$infoHash"
            Platform.current().log(LogLevel.Warn, "TorrentSession", msg, null)
            StopPointResult("partial", "write-error", -1, -1, -1, -1, -1L)
        }
    }

    fun logAheadWindow(limit: Long, others: Long, floorBytes: Long?) {
        // Does nothing when the ahead window is disabled. Signal changes are logged right away,
        // and the full window detail is logged on its own schedule.
        if (aheadWindow.enabled) {
            val exhausted = readAhead.exhausted
            val shortfall = readAhead.shortfall
            val punchWait = punchWait
            val signals = Triple(exhausted, shortfall, punchWait)
            if (signals != lastAheadSignals) {
                lastAheadSignals = signals
                val msg = "Ahead signals: infoHash=$infoHash exhausted=$exhausted short=$shortfall punchWait=$punchWait"
                Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
            }
            val now = Platform.current().elapsedRealtime()
            // Full window detail is logged at most once a minute.
            if (now - lastWindowLogMs >= 60000L) {
                lastWindowLogMs = now
                val window = aheadWindow.current
                val msg = "Ahead window: infoHash=$infoHash readPiece=${window?.readPiece}" +
                    " nearLast=${window?.nearLast} wEnd=${window?.windowEnd} wBytes=$windowBytes" +
                    " floorBytes=${floorBytes ?: -1L} limit=$limit others=$others" +
                    " exhausted=$exhausted short=$shortfall punchWait=$punchWait"
                Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
                return
            }
        }
    }

    override fun onPeerEvent(peer: String, kind: String, reason: String) {
        val counter = peerEvents
        synchronized(counter) {
            // Every event is counted under its "kind/reason" key, whether or not it is a connect.
            counter.eventCounts.merge("$kind/$reason", 1, Int::plus)
            if (kind == "connect") {
                counter.connectEvents++
            } else {
                counter.otherEvents++
                // Per-peer tracking is capped; peers beyond the cap are only counted.
                if (!counter.perPeer.containsKey(peer) && counter.perPeer.size >= 4096) {
                    counter.droppedPeers++
                } else {
                    val count = counter.perPeer.merge(peer, 1, Int::plus)
                    // merge returns the new count, so repeatPeers goes up only when a peer reaches
                    // its second event. A third or later event from the same peer adds nothing.
                    if (count != null && count == 2) {
                        counter.repeatPeers++
                    }
                }
            }
        }
    }

    // Storage that was lost keeps the handle paused; so does a stopped session.
    fun canResume(): Boolean = !storageLost && !stopped

    // True when every piece of the file is finished.
    fun hasCompleted(): Boolean = completion.allFinished(layout.firstPiece()..layout.lastPiece())

    // Raises the range's pieces to top priority.
    fun prioritize(range: PieceRange, force: Boolean = false) {
        applyPriorities("ensureRange", (range.first..range.last).map { PiecePriorityChange(it, PiecePriority.Top) }, force)
    }

    fun stop() {
        if (stopped) return
        stopped = true
        close()
    }

    override suspend fun ensureRange(range: PieceRange): Boolean {
        // Without a read gate every range is treated as available.
        if (readGate == null) {
            return true
        }
        // A range outside the file's pieces, or a session that is released or stopped, returns
        // false without changing priorities.
        if (range.first < layout.firstPiece() || range.last > layout.lastPiece() ||
            releaseLatch.isReleased() || stopped
        ) {
            return false
        }
        prioritize(range, false)
        // Checked again because the session may be released or stopped while prioritize is
        // suspended.
        return !releaseLatch.isReleased() && !stopped
    }

    suspend fun closeSession(keepPeers: Boolean, release: Boolean, graceful: Boolean): Boolean {
        // Waits until the session scope's job and all pending file confirmations have finished
        // before the handle is touched.
        coroutineScope.coroutineContext[Job]?.join()
        for (confirmation in fileConfirmations.toList()) {
            confirmation.join()
        }
        // A failure to clear deadlines is ignored so the rest of the close still runs.
        runCatching {
            if (handle.isValid()) {
                (handle.swig() as torrent_handle).clear_piece_deadlines()
            }
        }
        val now = Platform.current().elapsedRealtime()
        // Default priorities are put back only when the growth brake asks for it at this moment.
        if (growthBrake.shouldRestore(now)) {
            runCatching {
                if (handle.isValid()) {
                    applyPriorities(PriorityMode.Default, true)
                }
            }
        }
        val msg = "Growth brake at close: ${growthBrake.describe(now)} infoHash=$infoHash"
        Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
        // Resume data is persisted only for unmanaged sessions.
        if (!managed) {
            saveResumeData("close")
        }
        fillScheduler.cancel()
        // Completion is read before the handle is released, so the return value reflects the state
        // before release.
        val complete = hasCompleted()
        if (release) {
            releaseHandle(keepPeers, graceful)
        }
        return complete
    }

    // Gives the torrent handle back after close. A graceful close flushes the written blocks
    // first; keepPeers leaves the torrent, with its peer connections, in the engine session for
    // the next session of the same torrent, otherwise the torrent is removed from it.
    private fun releaseHandle(keepPeers: Boolean, graceful: Boolean) {
        if (!handle.isValid()) return
        if (graceful) handle.flushCache()
        if (!keepPeers) holder.session.remove(handle)
    }

    fun logPackLedger(pollMs: Long) {
        val ledger = packStore.ledger
        val files = ledger.records
        val leftover = ledger.leftover
        // An empty ledger does not set the flag, so a later call that finds entries can still log.
        if (files.isNotEmpty() || leftover.isNotEmpty()) {
            // Logged once per session.
            if (ledgerLogged.compareAndSet(false, true)) {
                val entries = ledger.records.values
                val count = entries.size
                val completed = entries.count { it.completed }
                // Every entry is counted as either completed or abandoned, so the two counts add
                // up to files.
                val abandoned = entries.count { !it.completed }
                val releasable = packReleaser.releasableBytes()
                val leftoverCount = leftover.size
                val msg = "Pack ledger on open: infoHash=$infoHash files=$count completed=$completed" +
                    " abandoned=$abandoned releasable=$releasable leftover=$leftoverCount poll=$pollMs"
                Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
                return
            }
        }
    }

    override fun estimateIndex(): IndexEstimate {
        var result: IndexEstimate
        try {
            val probe = IndexProbe(layout, completion::allFinished, { stopped })
            var reason: Any? = null
            var missPiece: Int? = null
            // The probe reports a reason and a missing piece through callbacks into these locals.
            // If the search is aborted, the result carried by SearchAborted is used.
            val search = BoundedSearch(
                { probe.estimate(headPlan, { reason = it }, { missPiece = it }) },
                estimateTimeoutMs,
            )
            result = try {
                search.run()
            } catch (e: SearchAborted) {
                e.result
            }
            if (result is IndexUnavailable) {
                val msg = "Index estimate unavailable: $reason"
                Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
                val piece = missPiece
                val head = headPlan?.range
                if (piece != null && head != null) {
                    // With a head plan covering pieces 0..3, a miss at piece 2 logs a warning,
                    // while a miss at piece 7 only logs the unavailable reason.
                    if (piece in head.first..head.last) {
                        val warn = "Index estimate: miss inside the head plan after headReady \u2014 piece=$piece" +
                            " head=$head"
                        Platform.current().log(LogLevel.Warn, "TorrentSession", warn, null)
                    }
                }
            }
        } catch (e: IOException) {
            // An IOException anywhere in the estimate is reported as BytesNotReady instead of
            // being thrown.
            result = IndexUnavailable(UnavailableReason.BytesNotReady)
        }
        return result
    }

    override fun onRateSample(sample: RateSample) {
        val history = rateHistory
        // The timestamp is taken before the lock, so it records when the sample arrived, not when
        // the lock was acquired.
        val now = System.nanoTime()
        val bytes = sample.downloadRate
        synchronized(history) {
            // 64-slot ring of (time, value) samples.
            val count = history.count
            // The count never wraps back to zero, so for example the 66th sample (count 65) goes
            // into slot 1 and overwrites the entry from count 1.
            val slot = (count % 64).toInt()
            history.times[slot] = now
            history.values[slot] = bytes
            history.count = count + 1L
        }
        lastRateSample = sample
        val phase = phaseTracker.current()
        // Pairs the download and upload rates with whatever phase is current when the sample
        // arrives.
        lastRateSnapshot = RateSnapshot(sample.downloadRate, sample.uploadRate, phase)
    }

  // ---- moved from TorrentSession.9.kt ----
/*
 * Drives one torrent file as a stream session and consumes engine alerts about it. Piece-finished
 * and piece-written callbacks update the piece history, the scheduler timeline and cut sets, the
 * journal and the have-set, and `onPieceReady` runs under `pieceLock`. Stop-point callbacks build
 * a stop plan and launch a coroutine; `stopLock` and the `stopGeneration` counter let a newer plan
 * replace an older one. Holders are counted in an atomic counter that `close` sets to -1 so that
 * no later `acquire` succeeds. Native engine objects such as status handles, flushed-piece lists
 * and peer vectors are deleted in `finally` blocks once read.
 */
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
    var lastPrioritySpan: PieceSpan? = null
    var statsWindowStart: Long = 0L
    var statsWindowBytes: Long = 0L
    var lastPlan: PrioritySnapshot? = null
    @Volatile var activeRange: LongRange? = null
    @Volatile var started: Boolean = false
    var lastProgressAt: Long = 0L
    var metadataSaved: Boolean = false
    @Volatile var suspended: Boolean = false
    lateinit var tuning: TuningConfig
    lateinit var policy: StreamPolicy
    val streamWindow: StreamWindow? = null
    lateinit var sidecarStore: SidecarStore
    // The metadata sidecar is kept under the torrent's info hash; a close is for the session's owner.
    val params: SessionParams = SessionParams(infoHash, owner)
    val closer: CloseCoordinator = CloseCoordinator()
    val metadataSource: MetadataSource? = null
    lateinit var onPiecesChanged: Function2<Any?, Any?, Any?>
    lateinit var saveMetadata: suspend () -> Unit
    lateinit var loadMetadata: (Any?) -> Any?
    lateinit var isForeground: () -> Any?
    val diagnosticsEnabled: Boolean = false
    lateinit var writeBarrierLazy: Lazy<WriteBarrier>
    val eventRecorder: EventRecorder? = null
    lateinit var collector: Collector
    val pieceJournal: PieceJournal? = null
    val pieceHistory: PieceHistory? = null
    lateinit var startPurpose: HoldPurpose
    lateinit var cutTracker: CutTracker
    val recentPieces: LinkedHashSet<Int> = LinkedHashSet()
    lateinit var flushTracker: FlushTracker
    lateinit var pieceEvents: PieceEvents
    lateinit var linkStats: LinkStats
    lateinit var stopQueue: SerialQueue
    lateinit var peerMonitor: PeerMonitor
    @Volatile var lastResult: Any? = null
    lateinit var trackerState: TrackerState
    lateinit var flushEvents: MutableStateFlow<Long>
    lateinit var pieceTimeline: PieceTimeline
    lateinit var statusState: StateFlow<*>
    @Volatile @get:JvmName("metadataInfo") @set:JvmName("setMetadataInfo") var metadata: MetadataInfo? = null
    @Volatile var selectionState: FileSelection? = null
    lateinit var queueState: QueueState
    lateinit var pacing: PacingState
    lateinit var paceKick: Channel<Unit>
    lateinit var pacerJob: Lazy<Job>
    /**
     * Incremented once per accepted stop plan; a job is treated as running only while
     * `stopJobGeneration` still equals this value.
     */
    val stopGeneration: AtomicLong = AtomicLong()
    val stopLock: Any = Any()
    @Volatile var stopCancelReason: String? = null
    @Volatile var stopProgress: Any? = null
    /**
     * The generation the current `stopJob` was launched for, written under `stopLock`.
     */
    var stopJobGeneration: Long = 0L
    lateinit var paceReport: Lazy<Any?>
    lateinit var baselineMemory: MemoryUsage
    lateinit var writeMeter: RateMeter
    @Volatile var lastReadAt: Long = 0L
    @Volatile var readAheadTarget: Long = 0L
    lateinit var tunerLazy: Lazy<Tuner>
    lateinit var dispatcher: kotlinx.coroutines.Deferred<*>
    val busy: AtomicBoolean = AtomicBoolean()
    /**
     * Holds one idle callback; `fireIdleIfReady` takes it with `getAndSet(null)`, so each stored
     * callback runs at most once even with concurrent callers.
     */
    val pendingIdle: AtomicReference<(() -> Unit)?> = AtomicReference()

    override fun isStreaming(): Boolean = streamWindow != null

    fun tuner(): Tuner = tunerLazy.value

    /**
     * Without a metadata source the bytes come from the sidecar under `params.sidecarKey`;
     * otherwise they come from the sidecar cache under the source's key, and `source.load()` runs
     * only on a cache miss. The cached value must be a `ByteArray`, or the cast throws.
     */
    /**
     * Downloads a torrent's metadata over HTTP (ReadBytesContinuation), with bounded retries
     * within a 30 s budget; a budget that runs out is logged as a warning.
     */
    val fetcher: RetryingDownloader by lazy {
        RetryingDownloader(kotlinx.coroutines.Dispatchers.IO) { message ->
            Platform.current().log(LogLevel.Warn, "TorrentSession", message.toString(), null)
        }
    }

    fun loadMetadataBytes(): ByteArray {
        val store = sidecarStore
        val source = metadataSource ?: return store.read(params.sidecarKey)
        return store.sidecars.getOrLoad(source.key) { source.load() } as ByteArray
    }

    /**
     * Ignored pieces are dropped before any bookkeeping.
     */
    /** A piece outside this session's file, whose callbacks the session leaves alone. */
    fun isIgnored(piece: Int): Boolean = piece < pieceLayout.firstPiece() || piece > pieceLayout.lastPiece()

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
        val timeline = this.timeline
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

    /** Cancels the running stop job, if any, giving the recorded stopCancelReason as the cause. */
    fun cancelStopJob() {
        stopJob?.cancel(CancellationException(stopCancelReason))
    }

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

    // A stop point's plan covers the pieces from the one under the read end to the one holding
    // stopAt, so reading can go on up to the stop point; none when the stop point lies at or before
    // what is read already. A plan made on stopQueue (async) is logged.
    fun planStop(window: StreamWindow, position: Long, readEnd: Long, stopAt: Long, async: Boolean): StopPlan? {
        val lastByte = pieceLayout.fileLengthBytes - 1L
        if (stopAt <= readEnd || lastByte < 0L) return null
        val from = pieceLayout.pieceAt(readEnd.coerceIn(0L, lastByte))
        val to = pieceLayout.pieceAt(stopAt.coerceIn(0L, lastByte))
        if (async) {
            val msg = "Stop point planned: infoHash=$infoHash position=$position readEnd=$readEnd stopAt=$stopAt pieces=$from..$to"
            Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
        }
        return StopPlan(PieceRange(from, to))
    }

    // Raises the plan's pieces and, while the plan is still the current one, records which of them
    // are in and pins only the rest.
    suspend fun executeStopPlan(plan: StopPlan, generation: Long) {
        val range = plan.target as PieceRange
        val raised = ensureRange(range)
        synchronized(stopLock) {
            if (stopJobGeneration != generation) return
            stopProgress = (range.first..range.last).filterTo(HashSet()) { bitmap.hasPiece(it) }
            updatePinned(pinnedPieces)
        }
        if (!raised) {
            Platform.current().log(LogLevel.Info, "TorrentSession", "Stop plan not raised: infoHash=$infoHash pieces=${range.first}..${range.last}", null)
        }
    }

    // The stop plan's pieces pinned by the last updatePinned, so the next one can drop them.
    private var stopPinned: Set<Int> = emptySet()

    // Pins [pieces] with the current stop plan's pieces that are not in yet; the previous stop
    // plan's pins are replaced.
    fun updatePinned(pieces: Set<Int>) {
        val range = stopPlan?.target as? PieceRange
        val done = stopProgress as? Set<*> ?: emptySet<Any>()
        val fromStop = if (range == null) emptySet() else (range.first..range.last).filterTo(HashSet()) { it !in done }
        pinnedPieces = (pieces - stopPinned) + fromStop
        stopPinned = fromStop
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
        val fileCount = torrent.torrentFile().swig().num_files()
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
    // Readable bytes from [offset] through the run of ready pieces; nothing outside the file.
    fun bytesFrom(offset: Long): Long = maxOf(0L, readableBytesFrom(offset))

    override fun pendingBytes(): Long {
        val range = activeRange ?: return 0L
        val remaining = bytesFrom(range.first) - (range.last - range.first + 1L)
        if (remaining < 0L) {
            return 0L
        }
        return remaining
    }

    fun isPreparing(): Boolean = purpose == HoldPurpose.Preparation

    suspend fun persist() = engine.requestSave(handle, "persist").await()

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
        requestPurpose(requested)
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

    // A written piece is ready to read: it joins the recent pieces, the ready gate re-reads its
    // input and the piece listener hears of it.
    private fun onPieceReady(piece: Int) {
        synchronized(recentPieces) { recentPieces.add(piece) }
        readyGate.refresh()
        pieceListener(piece)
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
        applyPriorities("ignoreOutsideFile", changes)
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
                val size = peers.size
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
    fun markFlushed(status: org.libtorrent4j.TorrentStatus): Int {
        val flushed = runCatching {
            val swig = status.swig()
            FlushedPieces(swig.get_flushed_pieces(), swig)
        }.getOrNull()
        var marked: Int? = null
        if (flushed != null) {
            try {
                val count = flushed.pieces.size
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
        synchronized(registry) {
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
    fun trackFlushed(status: org.libtorrent4j.TorrentStatus) {
        val flushed = runCatching {
            val swig = status.swig()
            FlushedPieces(swig.get_flushed_pieces(), swig)
        }.getOrNull() ?: return
        try {
            val count = flushed.pieces.size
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
    /** A piece counts as resolved once the session holds it. */
    fun isResolved(piece: Int): Boolean = havePieces.contains(piece)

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
        // A persistent download's files stay on disk when it closes.
        requestClose(job, !persistent, true)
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

  // ---- moved from TorrentSession.10.kt ----
/*
 * Runs a once-a-second polling loop for one torrent: each tick reads the native status through
 * handle and passes it to health classification, stall and peer tracking, disk failure detection,
 * resume-data saving, piece release and diagnostic logging. The session keeps its per-torrent
 * state in many mutable fields, most of them @Volatile so other threads see the latest value,
 * while counters such as pollCount and stallCount are written only inside the loop. Every tick
 * builds one TickSnapshot from the status, and later steps read that snapshot instead of querying
 * the status again. The loop ends for good through handleLost when the handle stops reporting true
 * from m() or when no status can be read.
 */
  @Volatile @set:JvmName("putStarted") var isStarted: Boolean = false
  @Volatile var pendingSelection: Pair<*, *>? = null
  @Volatile var lastPayloadSample: PayloadSample? = null
  @Volatile var storageUnavailable: Boolean = false
  // The file's length: the stream's readers (TorrentInputStream) end their reads there.
  var createdAt: Long = fileLength
  /**
   * Holds the checking flag from the previous tick, so the loop can log only when a recheck starts
   * or finishes.
   */
  @Volatile @set:JvmName("putChecking") var isChecking: Boolean = false
  /**
   * Counts only ticks that got a status object, and it is incremented partway through the tick, so
   * earlier log lines in the same tick use pollCount + 1 to show this tick's number.
   */
  var pollCount: Long = 0L
  /**
   * Cumulative number of ticks on which either the local or the swarm stall flag was set; nothing
   * in the loop resets it.
   */
  var stallCount: Long = 0L
  @Volatile var lastPollAt: Long = 0L
  @Volatile @set:JvmName("putPausedFlag") var isPaused: Boolean = false
  var diskFailure: DiskFailure? = null
  /**
   * These three timings are zeroed just before the release and disk step and read into TickTimings
   * afterwards, so they report only time added between those two points.
   */
  var tickReadMs: Long = 0L
  @Volatile var bufferPlan: BufferPlan? = null
  @Volatile @set:JvmName("putReleasedFlag") var isReleased: Boolean = false
  var tickWriteMs: Long = 0L
  var isAttached: Boolean = false
  var tickHashMs: Long = 0L
  @Volatile lateinit var fileSelection: FileSelection
  var label: String? = null
  var hasLoggedStart: Boolean = false
  @Volatile var isClosing: Boolean = false
  @Volatile var initialStatusApplied: Boolean = false
  @Volatile var lastResumeSaveAt: Long = 0L
  val pieceReleaser: PieceReleaser? = null
  lateinit var streamServer: HttpSource
  lateinit var slowTickMonitor: SlowTickMonitor
  lateinit var alertDispatcher: AlertDispatcher
  lateinit var pieceIndex: PieceIndex
  lateinit var headerProbe: HeaderProbe
  lateinit var preparationLoanPoll: Function2<Any?, Any?, Any?>
  lateinit var onStatus: Function1<Any?, Any?>
  val isPreview: Boolean = false
  lateinit var diskScope: CoroutineScope
  val swarmTracker: SwarmTracker? = null
  lateinit var healthClassifier: HealthClassifier
  lateinit var peerRegistry: PeerRegistry
  lateinit var peerStatsCollector: PeerStatsCollector
  lateinit var statusMode: StatusMode
  lateinit var resumeSaveThrottle: ResumeSaveThrottle
  lateinit var connectivity: ConnectivityMonitor
  @Volatile lateinit var sessionMode: SessionMode
  lateinit var readerPool: ReaderPool
  lateinit var stallState: StallState
  val releaseRequested: AtomicBoolean = AtomicBoolean()
  val memoryReleaser: MemoryReleaser? = null
  lateinit var piecePlanner: PiecePlanner
  val bufferMonitor: BufferMonitor? = null
  // Nothing reads it; its minified type (yb.i_2) names no member, so it is held as Any.
  lateinit var progressStore: Any
  lateinit var healthState: kotlinx.coroutines.flow.MutableStateFlow<TickStatus>
  @Volatile lateinit var streamState: StreamState
  @Volatile var lastHealth: TickHealth? = null
  lateinit var dhtAnnouncer: DhtAnnouncer
  lateinit var sleepDetector: SleepDetector
  lateinit var healthLogThrottle: HealthLogThrottle
  lateinit var diskFailureDetector: DiskFailureDetector
  lateinit var finishLedger: FinishLedger
  @Volatile var wantedFiles: Set<*>? = null
  lateinit var swarmStallDetector: SwarmStallDetector
  @Volatile var pendingSeek: Any? = null
  var lastSaveAt: Long = 0L
  @Volatile var lastDataAt: Long = 0L

  /**
   * Polls the torrent status once a second while the coroutine is active, updating health,
   * counters and diagnostics. The native status object is released after every tick.
   */
  /** The status flags of a tick that also asks for the piece bitfields. */
  fun extendedStatusFlags(): org.libtorrent4j.swig.status_flags_t = EngineTorrent.STATUS_FLAGS

  /** The torrent's flags as a tick logs and checks them; null when they cannot be read. */
  fun flagsOf(status: org.libtorrent4j.TorrentStatus): TorrentFlagsSnapshot? =
    runCatching { TorrentFlagsFactory.fromRawFlags(status.flags().to_int()) }.getOrNull()

  /** Milliseconds from a wall-clock stamp to now; -1 while the stamp was never set (0). */
  fun millisSince(at: Long): Long = if (at == 0L) -1L else Platform.current().currentTimeMillis() - at

  /** The handle's connected peers, or null when the handle cannot list them. */
  fun peerList(): List<*>? = runCatching { handle.peerInfo() }.getOrNull()

  // The handle went invalid or its status could not be read: the session fails with that once,
  // so awaitBytes and the tail demand surface it, and the tick loop ends.
  fun handleLost() {
    val lost = IllegalStateException("torrent handle lost: infoHash=$infoHash")
    if (failure.compareAndSet(null, lost)) {
      Platform.current().log(LogLevel.Warn, "TorrentSession", "Handle lost: infoHash=$infoHash ticks=$tickCount", null)
    }
  }

  // A planner is set and holds a plan.
  fun hasActivePlan(): Boolean = ::piecePlanner.isInitialized && piecePlanner.currentPlan() != null

  // Takes the tick's download rate (bytes a second) as the session's rate, also per minute for
  // the release pass's estimates; a tick with no elapsed time changes nothing.
  fun updateRates(elapsedMs: Long, rate: Int) {
    if (elapsedMs <= 0L) return
    downloadRateBps = rate.toLong()
    bytesPerMinute = rate.toLong() * 60L
  }

  // Once the metadata is there the tick asks for the extended status with the piece bitfields.
  fun applyStatusMode(status: org.libtorrent4j.TorrentStatus) {
    if (status.hasMetadata()) statusMode.extended = true
  }

  // Logs the status the session starts from, once.
  fun applyStartupStatus(status: org.libtorrent4j.TorrentStatus, poll: Long) {
    if (hasLoggedStart) return
    hasLoggedStart = true
    val msg = "Startup status: infoHash=" + infoHash + " state=" + status.state() + " progress=" +
      status.progress() + " peers=" + status.numPeers() + " poll=" + poll
    Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
  }

  // Marks in the bitmap every piece of the stream's range the status reports as present.
  fun syncPieceStates(status: org.libtorrent4j.TorrentStatus) {
    val have = status.pieces()
    for (piece in fileLayout.firstPiece..minOf(fileLayout.lastPiece, have.size() - 1)) {
      if (have.getBit(piece)) bitmap.setPiece(piece)
    }
  }

  // The first tick with the startup status applied hands the stream over to playback.
  fun startPlayback(poll: Long) {
    if (isStarted) return
    isStarted = true
    applyPlaybackSettings()
    onPlaybackStarted()
  }

  /** When the stream last moved (0 while it never did). */
  fun streamProgress(): Long = lastProgressMs

  // An unhealthy tick counts and nudges the engine's update loop.
  fun onUnhealthy() {
    unhealthyTicks += 1L
    engine.refresh()
  }

  @Volatile var unhealthyTicks: Long = 0L
  @Volatile var lastDiskUsage: DiskUsage? = null

  suspend fun refreshDiskUsage() {
    lastDiskUsage = diskUsage()
  }

  // In disk mode the pace of the writes follows the bytes still wanted while a plan is active.
  fun tickDisk(checking: Boolean, bytesWanted: Long, plan: Any?) {
    if (checking || plan == null) return
    updateDiskPace(pollCount, bytesWanted)
  }

  suspend fun runTickLoop() {
    // Cancellation is checked here and also at delay(1000L), which throws when the coroutine is
    // cancelled.
    while (coroutineContext.isActive) {
      lastPollAt = Platform.current().currentTimeMillis()
      tickCount += 1L
      // tickStart times the whole tick and is also passed to preparationLoanPoll after the status
      // has been released.
      val tickStart = Platform.current().currentTimeMillis()
      // An invalid handle ends the loop before any native status exists, so there is nothing to
      // delete.
      if (!handle.isValid()) {
        handleLost()
        return
      }
      // statusMs spans only the native status call, and statusStart is also the time
      // diskFailureDetector receives.
      val statusStart = Platform.current().currentTimeMillis()
      val status = runCatching {
        // statusMode.a chooses between the default flag set ae.w_2.r and extendedStatusFlags().
        if (!statusMode.extended) handle.status(app.background.TorrentHandle.emptyStatusFlags) else handle.status(extendedStatusFlags())
      }.getOrNull()
      // getOrNull folds a thrown exception into null, so either failure ends the loop the same
      // way.
      if (status == null) {
        handleLost()
        return
      }
      // The finally block deletes the native status even when a later step in the tick throws.
      try {
        val statusEnd = Platform.current().currentTimeMillis()
        val startNanos = System.nanoTime()
        val statusMs = statusEnd - statusStart
        val checking =
          status.state() == org.libtorrent4j.TorrentStatus.State.CHECKING_FILES || status.state() == org.libtorrent4j.TorrentStatus.State.CHECKING_RESUME_DATA
        // On the first tick pollCount is still 0, so a recheck found then is logged with poll=1.
        if (checking != isChecking) {
          val msg = "Recheck " + (if (checking) "started" else "finished") +
            ": infoHash=" + infoHash + " poll=" + (pollCount + 1L)
          Platform.current().log(nb.LogLevel.Info, "TorrentSession", msg, null)
        }
        isChecking = checking
        // Startup status, piece-state sync and playback start run only when the gate returns true,
        // statusMode.a is set and the session is not stopping; initialStatusApplied is set only
        // after the sync.
        if (statusMode.pending(checking)) {
          applyStatusMode(status)
          if (statusMode.extended && !isStopping()) {
            applyStartupStatus(status, pollCount + 1L)
            syncPieceStates(status)
            initialStatusApplied = true
            if (sessionMode == SessionMode.Playback) {
              startPlayback(pollCount + 1L)
            }
          }
        }
        // In memory storage mode pieces are released before the snapshot is built; a failure is
        // logged rather than thrown, and the time spent is counted either way.
        val memoryReleaseMs = if (!isStopping() && storageMode() == StorageMode.Memory) {
          val releaseStart = Platform.current().currentTimeMillis()
          runCatching {
            val releaser = pieceReleaser
            if (releaser != null && releaser.enabled) {
              releaser.release()
            }
            memoryReleaser?.onTick(status.numPeers(), checking)
          }.exceptionOrNull()?.let { logWarning(this, "Release tick failed: $it") }
          Platform.current().currentTimeMillis() - releaseStart
        } else {
          0L
        }

        val peerStats = peerStatsCollector.collect(peerRegistry)
        val rateElapsed = rateClock.elapsedMs()
        val tickNanos = System.nanoTime()
        // The stall flag is read while holding the monitor of stallState itself.
        val stalled = synchronized(stallState) { stallState.stalled }
        val swarmStalled = swarmStallDetector.isStalled()
        if (stalled || swarmStalled) {
          stallCount += 1L
        }
        // The snapshot's poll number therefore starts at 1 on the first successful tick.
        pollCount += 1L
        val poll = pollCount
        val payload = status.totalPayloadDownload()
        val snapshot = TickSnapshot(
          poll,
          status.downloadRate(),
          status.uploadRate(),
          payload,
          status.totalWanted(),
          status.numPeers(),
          status.numSeeds(),
          status.totalDone(),
          status.progress(),
          millisSince(lastDataAt),
          stalled,
          swarmStalled,
          stallCount,
          peerStats.connected(),
          peerStats.connecting(),
          checking,
          peerRegistry.size(),
          status.listPeers(),
          startNanos,
        )
        updateRates(rateElapsed, snapshot.downloadRate())
        swarmStallDetector.onPeers(snapshot.peers())
        // While metadata is still downloading, a copy with metadataReady = false is used for this
        // tick and streamState itself is left unchanged.
        val state = if (status.state() == org.libtorrent4j.TorrentStatus.State.DOWNLOADING_METADATA) {
          streamState.copy(metadataReady = false)
        } else {
          streamState
        }
        val baseStatus = TickStatus(state, snapshot, TickHealth.Pending)
        val finished = status.state() == org.libtorrent4j.TorrentStatus.State.FINISHED || status.state() == org.libtorrent4j.TorrentStatus.State.SEEDING
        // When the call on checking and finished returns a value, that value becomes the health
        // and healthClassifier.d() is called; otherwise the classifier works out health from
        // wall-clock time, baseStatus, connectivity, network state and stream progress.
        val health = TickHealth.forState(checking, finished)?.also { healthClassifier.reset() }
          ?: healthClassifier.classify(
            System.currentTimeMillis(),
            baseStatus,
            connectivity.state(),
            engine.networkState(),
            streamProgress(),
          )
        // shouldLog is called on every tick, whatever type health has, so the throttle sees each
        // sample.
        val healthChanged = healthLogThrottle.shouldLog(health, payload)
        // For a wc.l4_2 health the warning is throttled, but onUnhealthy runs on every such tick.
        if (health is TickHealth.Unhealthy) {
          if (healthChanged) {
            val msg = unhealthyLine(
              health.reason.toString(),
              status.state().toString(),
              baseStatus.downloadRate,
              baseStatus.peers,
              flagsOf(status),
              engine.networkName(),
              payload,
            )
            Platform.current().log(nb.LogLevel.Warn, "TorrentSession", msg, null)
          }
          onUnhealthy()
        }
        // Refreshing disk usage is launched in diskScope, so the tick does not wait for it; a new
        // job starts on each disk-mode tick.
        if (storageMode() == StorageMode.Disk) {
          diskScope.launch { refreshDiskUsage() }
        }

        val error = status.errorCode()
        // When error.a() is false, 0 is passed in place of the error value.
        val errorValue = if (error.isError()) error.value else 0
        val paused = flagsOf(status)?.paused ?: false
        val failure = diskFailureDetector.check(errorValue, statusStart, paused)
        // Only a failure that differs from the last recorded one is logged; diskFailure keeps the
        // most recent non-null failure and is never cleared here.
        if (failure != null && failure != diskFailure) {
          diskFailure = failure
          val msg = "Torrent stopped by disk failure: infoHash=" + infoHash +
            " cause=" + failure.message + " errc=" + error.value + " " + error.message +
            " flags=" + flagsOf(status)
          Platform.current().log(nb.LogLevel.Warn, "TorrentSession", msg, null)
        }
        // storageUnavailable takes precedence over both the disk failure and the computed health
        // in the status handed to healthState.
        healthState.value = (
          TickStatus(
            state,
            snapshot,
            if (storageUnavailable) {
              TickHealth.Unhealthy(UnhealthyReason.StorageUnavailable)
            } else {
              TickHealth.withDiskFailure(failure, TickHealth.withCacheFull(cacheManager.noRoom.value, health))
            },
          )
        )
        // The payload sample is stamped with the nanoTime taken after peer stats and stall checks,
        // not with startNanos.
        lastPayloadSample = PayloadSample(payload, tickNanos)

        // The result carries two independent flags, one for the first payload seen and one for a
        // change in peers, and each gets its own log line.
        val peerChange = peerEvents.a(snapshot.peers(), payload)
        if (peerChange.a()) {
          val msg = "First payload seen: infoHash=" + infoHash + " payloadBytes=" + payload +
            " peers=" + snapshot.peers() +
            " sinceStartMs=" + (System.currentTimeMillis() - startedAtMs)
          Platform.current().log(nb.LogLevel.Info, "TorrentSession", msg, null)
        }
        if (peerChange.b()) {
          val msg = "Peers changed: infoHash=" + infoHash + " peers=" + snapshot.peers() +
            " sinceStartMs=" + (System.currentTimeMillis() - startedAtMs)
          Platform.current().log(nb.LogLevel.Info, "TorrentSession", msg, null)
        }
        // Any exception from sleep detection is dropped without logging.
        runCatching {
          val slept = sleepDetector.detect(
            Platform.current().currentTimeMillis(),
            Platform.current().elapsedRealtime(),
          )
          if (slept != null) {
            val msg = "Device slept: infoHash=" + infoHash + " sleptMs=" + slept.toLong() +
              " sinceStartMs=" + (System.currentTimeMillis() - startedAtMs)
            Platform.current().log(nb.LogLevel.Info, "TorrentSession", msg, null)
          }
        }

        // A failed forced announce is ignored, and the native handle is cast to torrent_handle
        // only for this call.
        val forceAnnounce = dhtAnnouncer.shouldForceAnnounce(
          Platform.current().currentTimeMillis(),
          engine.dht.statsFor(infoHash).lastAnnounceMs(),
          checking,
          DhtReadiness(engine),
        )
        if (forceAnnounce) {
          runCatching { handle.swig().force_dht_announce() }
        }

        if (sessionMode != SessionMode.Download && swarmTracker != null) {
          // A registered swarm listener always has an incompatible type here.
          if (SwarmListeners.registered.get() != null) {
            throw ClassCastException()
          }
        }
        if (sessionMode == SessionMode.Playback) {
          val sinceStart = System.currentTimeMillis() - startedAtMs
          val line = PlaybackLine.of(status).format(infoHash, finishLedger.summary(), sinceStart)
          Platform.current().log(nb.LogLevel.Info, "TorrentSession", line, null)
          // Peer and DHT details are logged every fifth poll.
          if (snapshot.poll() % 5 == 0L) {
            // With no peer list the peer log is skipped and the DHT line gets null for its peer
            // summary.
            val peers = peerList()
            if (peers != null) {
              PeerLog.logPeers(infoHash, peers, sinceStart, PeerLogFormat(11))
            }
            runCatching {
              val dhtLine = dhtLogLine(
                infoHash,
                engine.networkName(),
                engine.dht.statsFor(infoHash),
                engine.counters().get(SessionCounter.DhtAnnouncePeerOut),
                dhtAnnouncer.announceCount(),
                engine.counters().get(SessionCounter.DhtMessagesIn),
                engine.counters().get(SessionCounter.DhtMessagesOut),
                snapshot.seeds(),
                if (peers != null) PeerSummary.from(peers) else null,
                sinceStart,
              )
              Platform.current().log(nb.LogLevel.Info, "TorrentSession", dhtLine, null)
            }
          }
        }

        val saveCheckAt = Platform.current().currentTimeMillis()
        // The throttle is consulted only when not stopping, and resumeSaveMs covers the throttle
        // check as well as any save.
        if (!isStopping() && resumeSaveThrottle.tryAcquire(saveCheckAt)) {
          saveResumeData("tick")
        }
        val resumeSaveMs = Platform.current().currentTimeMillis() - saveCheckAt
        tickReadMs = 0L
        tickWriteMs = 0L
        tickHashMs = 0L
        val releaseStart = Platform.current().currentTimeMillis()
        // In disk storage mode pieces are released here, after the resume save; the buffer monitor
        // gets the current plan only when a plan is active.
        val releaseResult = runCatching {
          if (!isStopping()) {
            if (storageMode() == StorageMode.Disk) {
              val releaser = pieceReleaser
              if (releaser != null && releaser.enabled) {
                releaser.release()
              }
            }
            val plan = if (hasActivePlan()) piecePlanner.currentPlan() else null
            bufferMonitor?.update(checking, snapshot.peers(), plan)
            if (storageMode() == StorageMode.Disk) {
              tickDisk(checking, snapshot.bytesWanted(), plan)
            }
          }
        }
        releaseResult.exceptionOrNull()?.let { logWarning(this, "Release tick failed: $it") }
        // releaseMs adds the memory-mode phase (0 in disk mode) to this phase, so TickTimings
        // shows one release figure.
        val releaseMs = memoryReleaseMs + Platform.current().currentTimeMillis() - releaseStart
        // The ledger is updated before it is asked for a report, so a report can reflect this
        // tick's finished state.
        finishLedger.update(Platform.current().currentTimeMillis(), finished)
        val ledger = finishLedger.report(Platform.current().currentTimeMillis())
        if (ledger != null) {
          val msg = "Finished ledger: " + ledger + " numPeers=" + snapshot.peers() +
            " infoHash=" + infoHash
          Platform.current().log(nb.LogLevel.Info, "TorrentSession", msg, null)
        }
        val tickEnd = Platform.current().currentTimeMillis()
        val tickMs = tickEnd - tickStart
        val timings =
          TickTimings(statusMs, releaseMs, tickReadMs, tickWriteMs, tickHashMs, resumeSaveMs)
        runCatching {
          // Slow ticks are checked in every mode, the cadence line only in Playback; an exception
          // from either is dropped.
          val slowTick = slowTickMonitor.slowTick(tickMs, timings)
          if (slowTick != null) {
            Platform.current().log(nb.LogLevel.Warn, "TorrentSession", "$slowTick infoHash=$infoHash", null)
          }
          if (sessionMode == SessionMode.Playback) {
            val cadence = slowTickMonitor.cadence(tickEnd, tickMs)
            if (cadence != null) {
              Platform.current().log(nb.LogLevel.Info, "TorrentSession", "$cadence infoHash=$infoHash", null)
            }
          }
        }
      } finally {
        // Deletes the native status object returned by handle.r, which otherwise would not be
        // released.
        status.swig().delete()
      }
      // Runs after the status has been released, so it never sees this tick's native status; a
      // failure is logged and the loop goes on.
      runCatching { preparationLoanPoll.invoke(this, tickStart) }
        .exceptionOrNull()
        ?.let { logWarning(this, "Preparation loan poll failed: $it") }
      // The delay comes after the tick's work, so ticks start about one second plus the tick's own
      // duration apart.
      delay(1000L)
    }
  }

  // ---- moved from TorrentSession.11.kt ----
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
/**
 * Implements both the stream session seen by the player and the piece tracker, so one object
 * receives player callbacks, engine alerts and piece bookkeeping; every collaborator is injected,
 * and the class builds none of them itself.
 */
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
    override var lastActivity: Long = 0L

    var lastLogNs: Long = 0L

    var lastFlushNs: Long = 0L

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
    var seekExtra: Any? = null

    @Volatile
    @set:JvmName("putProtectedPieces") var protectedPieces: Set<Int> = emptySet()

    @Volatile
    var currentPiece: Int = 0

    val pendingOffsets = LinkedHashSet<Long>()

    val deadlinePieces: ConcurrentHashMap.KeySetView<Int, Boolean> = ConcurrentHashMap.newKeySet()

    val deadlineLock = Any()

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
        handle.swig().clear_piece_deadlines()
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
        requestMissingPrefetch(target)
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

    // The piece a read at [offset] starts from: -1 while the metadata has not mapped the file yet,
    // null for an offset outside the file.
    fun pickReadPiece(offset: Long): Int? {
        if (metadata == null) return -1
        if (offset < 0L || offset >= pieceLayout.fileLengthBytes) return null
        return pieceLayout.pieceAt(offset)
    }

    /**
     * Hands one batch of piece priorities, named for the logs and traces by the step that made
     * it (seekRestore, brakeZone, homeFill, ...), to applyPriorities. A PiecePriorityChange goes as
     * it is; a PieceRequest's urgency becomes the priority of the same name (Ignore or Default).
     * force lets the batch through while reads are suspended.
     */
    fun submitRegionTask(name: String, task: List<Any>, force: Boolean = false) {
        val changes = task.map { item ->
            when (item) {
                is PiecePriorityChange -> item
                is PieceRequest -> PiecePriorityChange(item.piece, PiecePriority.valueOf(item.urgency.name))
                else -> throw IllegalArgumentException("$name: not a piece priority: $item")
            }
        }
        applyPriorities(name, changes, force)
    }

    /**
     * Copies the two libtorrent bitfields bit by bit into plain arrays, each sized from its own
     * bitfield, so the snapshot stays valid after the native objects change.
     */
    fun pieceSnapshot(): PieceSnapshot {
        val bitfields = engine.pieceStates.bitfields(handle)
        val have = bitfields.first
        val verified = bitfields.second
        val haveSize = have.swig().size()
        val haveBits = BooleanArray(haveSize)
        for (index in 0 until haveSize) {
            haveBits[index] = have.swig().get_bit(index)
        }
        val verifiedSize = verified.swig().size()
        val verifiedBits = BooleanArray(verifiedSize)
        for (index in 0 until verifiedSize) {
            verifiedBits[index] = verified.swig().get_bit(index)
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
        val memThresholdKb = memoryInfo?.thresholdKb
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

    // The stats loop has ended: cancellation is its normal end, any other cause is logged.
    private fun onStatsLoopDone(cause: Throwable?) {
        if (cause != null && cause !is CancellationException) {
            Platform.current().log(LogLevel.Warn, "TorrentSession", "Stats loop failed: $cause infoHash=$infoHash", cause)
        }
    }

    /**
     * The prefetch job start2 launches (PrefetchContinuation kind 3: container sniff, then the tail
     * pieces within the engine's prefetch time). Persistent download sessions have none, as they
     * skip prefetch in registerPrefetch too.
     */
    val prefetcher: PrefetchContinuation? by lazy {
        if (persistent && purpose == OwnerPurpose.Download) null
        else PrefetchContinuation(this, PrefetchRequest(config.prefetchTimeoutMs))
    }

    /** The warm-up phase of the session; reset marks it player-ready. */
    val warmup: WarmupPolicy = WarmupPolicy()

    override fun start2() {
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
            val info = handle.torrentFile()
            if (info != null) {
                val files = info.files().swig()
                val numFiles = files.num_files()
                val sizes = LongArray(numFiles)
                for (index in 0 until numFiles) {
                    sizes[index] = files.file_size(index)
                }
                val hashes = info.swig().info_hashes()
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
            scope.launch { prefetcher() }
        }
    }

    /**
     * Warms the disk for a disk-backed session: the finished pieces of the read-ahead window at the
     * head of the file are read once from the data file, off the caller's thread, so the first reads
     * of the player find them in the system's cache. A read that fails only ends the warm-up.
     */
    suspend fun prewarmDisk() = withContext(Dispatchers.IO) {
        val size = geometry.pieceSize.toLong()
        val first = geometry.firstPiece()
        val last = minOf(geometry.lastPiece(), first + config.readAheadPieces - 1)
        val buffer = ByteArray(minOf(size, 1L shl 20).toInt())
        runCatching {
            java.io.RandomAccessFile(dataFile, "r").use { file ->
                for (piece in first..last) {
                    if (!isActive || lifecycle.isClosed()) break
                    if (!completion.isFinished(piece)) continue
                    // Byte range of the piece in the file, counted from the file's first piece.
                    var offset = (piece - first).toLong() * size
                    val end = minOf(offset + size, file.length())
                    while (offset < end) {
                        file.seek(offset)
                        val read = file.read(buffer, 0, minOf(buffer.size.toLong(), end - offset).toInt())
                        if (read <= 0) break
                        offset += read
                    }
                }
            }
        }
        Unit
    }

    /**
     * Resumes disk playback after the player was reset: the handle is unpaused where the session
     * allows it, and put back in the mode of its purpose.
     */
    fun resumeDiskPlayback() {
        resumeIfPaused()
        syncMode()
    }

    /**
     * Hands the spilled pieces libtorrent does not have back to the handle (add_piece), once a
     * second while the session is open; a piece leaves the spill cache once handed over.
     */
    suspend fun runSpillFlush(cache: SpillCache) {
        while (coroutineContext.isActive && !lifecycle.isClosed()) {
            for ((piece, block) in cache.blocks.entries.toList()) {
                if (block is ByteArray && handle.isValid() && !handle.havePiece(piece)) {
                    handle.addPiece(piece, block)
                    cache.blocks.remove(piece, block)
                }
            }
            delay(1000L)
        }
    }

    /** Drops from the spill cache, once a second while the session is open, the pieces already finished. */
    suspend fun runSpillTrim(cache: SpillCache) {
        while (coroutineContext.isActive && !lifecycle.isClosed()) {
            cache.blocks.keys.removeIf { completion.isFinished(it) }
            delay(1000L)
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

  // ---- moved from TorrentSession.12.kt ----
/*
 * Runs one torrent file's transfer from preparation to playback, covering disk flushing, storage
 * quota steps, playback holds and the end of the punch advance. onLoadingStarted sets a write
 * budget and arms a deadline slot. startSession later clears that slot and lifts the budget when
 * it turns a preparation into playback. Mutual exclusion comes from several locks: prepareMutex
 * serializes startSession, stateLock guards the open and displaced checks together with
 * quotaSession, playbackLock guards playbackHeld, and the instance monitor guards advanceWindow
 * and revokeLogged. acquireHold and revokePunchAdvance update the shared state by copying it.
 */
    /** Serializes [startSession] runs. */
    private val prepareMutex: Mutex = Mutex()

    /**
     * Guards the write of playbackHeld in acquireHold.
     */
    private val playbackLock: ReentrantLock = ReentrantLock()

    /**
     * Armed by onLoadingStarted and set to null when startSession converts a running preparation.
     */
    @Volatile
    var deadlineSlot: BudgetAdjuster? = null

    /**
     * Cleared by revokePunchAdvance once the growth brake is turned off for good.
     */
    var growthActive: Boolean = false

    @Volatile
    var playbackHeld: Boolean = false

    /** Job that lives for the duration of a preparation hand-over in [startSession]. */
    var quotaSession: CompletableJob? = null

    /**
     * Built from the engine in startSession, and quotaStarted is set right after it; rollbackStart
     * runs if a later step throws.
     */
    var quota: SessionQuota? = null

    var quotaStarted: Boolean = false

    /** The revocation of the punch advance is logged only once. */
    var revokeLogged: Boolean = false

    /**
     * Only written in lenient mode, where it records whether the file priorities were confirmed
     * within the first 5 seconds.
     */
    @Volatile
    var allowsUpload: Boolean = false

    /**
     * revokePunchAdvance replaces it with a zero window whose flag is true, under the instance
     * monitor.
     */
    @Volatile
    var advanceWindow: AdvanceWindow? = null

    @Volatile
    var displaced: Boolean = false

    /**
     * Polls the pending disk writes of the handle until they are gone, failed, done or stalled
     * (no new low for 10 seconds).
     */
    suspend fun awaitFlush(): FlushResult {
        val startedAt = Platform.current().currentTimeMillis()
        var lastProgressAt = startedAt
        var lowestPending = Long.MAX_VALUE
        var pending = 0L
        while (true) {
            // Any exception from the pool queries becomes null, so a throwing query ends the wait
            // as "gone", the same as an invalid handle.
            val snapshot = runCatching {
                if (handle.isValid()) {
                    Pair(
                        administration.memoryPool.pendingPersistBytes(handle),
                        administration.memoryPool.persistFailures(handle),
                    )
                } else {
                    null
                }
            }.getOrNull()
            if (snapshot == null) {
                return FlushResult(Platform.current().currentTimeMillis() - startedAt, pending, "gone")
            }
            pending = snapshot.first
            // A single failed write ends the wait at once, even while bytes are still pending.
            if (snapshot.second > 0) {
                return FlushResult(Platform.current().currentTimeMillis() - startedAt, pending, "failed")
            }
            if (pending == 0L) {
                return FlushResult(Platform.current().currentTimeMillis() - startedAt, 0L, "done")
            }
            val now = Platform.current().currentTimeMillis()
            // Progress means a new minimum, not any drop. With pending 800, 600, 700, 700 and so
            // on, the timer restarts at 600, and the result is "stalled" 10000 ms later unless
            // some value falls below 600.
            if (pending < lowestPending) {
                lastProgressAt = now
                lowestPending = pending
            } else if (now - lastProgressAt >= 10000L) {
                return FlushResult(now - startedAt, pending, "stalled")
            }
            // Polls every 250 ms, so a stall is detected after about 40 polls without a new low.
            delay(250L)
        }
    }

    /** Sets the write budget of the handle and arms the deadline slot for [totalBytes]. */
    fun onLoadingStarted(totalBytes: Long) {
        administration.memoryPool.setLimit(handle, totalBytes)
        val ref = SessionRef(this)
        val pieceLength = fileLayout.pieceLength
        val graceMs = config.deadlineGraceMs
        // The fourth argument is twice the piece length, so a piece length of 262144 gives 524288.
        deadlineSlot = BudgetAdjuster(ref, pieceLength.toLong(), totalBytes, pieceLength * 2L, graceMs, Platform.current()::elapsedRealtime)
    }

    /** A quota step of [bytes] in [bucket] for this session; none once the session is closed. */
    fun requestQuotaStep(bucket: String, bytes: Long): QuotaStep? =
        if (lifecycle.isClosed()) null else QuotaStep(bucket, bytes)

    /** Hands out a storage quota step: the bridge quota first, then the pool quota. */
    override fun openStorage(used: () -> Unit): StorageHandle? {
        // Without a file selection, no quota step is ever handed out.
        val selection = fileSelection
        if (selection != null) {
            val bridge = bridgeQuota
            if (bridge != null) {
                // The bridge is sized by the bytes still wanted and the bytes already used. If it
                // gives no step, or attaching yields null, the pool is tried next.
                val step = bridge.gate.stepFor(
                    bridge.bucket,
                    { selection.wantedBytes() },
                    { bridge.usedBytes() },
                    { bridge.limitBytes() },
                    ::requestQuotaStep,
                )
                val handleForStep = step?.attach(used)
                if (handleForStep != null) {
                    return handleForStep
                }
            }
            val pool = poolQuota
            if (pool != null) {
                // The pool is sized by the selection's remaining bytes and its own free bytes.
                val step = pool.gate.stepFor(
                    pool.bucket,
                    { selection.remainingBytes() },
                    { pool.limitBytes() },
                    pool::freeBytes,
                    ::requestQuotaStep,
                )
                if (step != null) {
                    return step.attach(used)
                }
            }
        }
        return null
    }

    /** Marks the holder as playing, holds the playback and starts it. */
    suspend fun acquireHold(key: HolderKey?) {
        if (key != null) {
            // Under the registry lock, a known holder is marked claimed and playing, and the
            // version is bumped. A missing entry yields false and changes nothing.
            val registered = synchronized(holders) {
                val entry = holders.entries[key] ?: return@synchronized false
                entry.claimed = true
                entry.playing = true
                holders.version += 1L
                true
            }
            if (!registered) {
                throw CancellationException("holder closed")
            }
            // Only keyed holds wait for tail demand, and they do so before the playback hold is
            // taken.
            awaitTailDemand()
        }
        playbackLock.withLock {
            playbackHeld = true
        }
        // coroutineScope returns only after every child that start launched in it has finished.
        coroutineScope {
            playbackStarter.start(this) { beginPlayback(key) }
        }
        // Cleared only after playback start returns normally. An exception leaves
        // acquiringPlayback as it was.
        state = state.copy(acquiringPlayback = false)
    }

    /**
     * Begins the playback a hold was taken for: a running preparation is handed over to the playback
     * transfer first (startSession does nothing when the session already plays).
     */
    suspend fun beginPlayback(key: HolderKey?) {
        startSession()
        Platform.current().log(LogLevel.Info, "TorrentSession", "Playback begun: infoHash=$infoHash holder=$key", null)
    }

    /**
     * Converts a running preparation into the playback transfer: resets the punch state, opens
     * the cache and waits for the file priorities to be confirmed.
     */
    @Throws(IOException::class)
    suspend fun startSession() {
        prepareMutex.lock()
        try {
            // A null result means the session is already in playback, and the method returns
            // without doing anything else.
            val job = synchronized(stateLock) {
                check(isOpen() && !displaced) { "подготовка уже закрыта или вытеснена" }
                if (isPreparing()) {
                    deadlineSlot = null
                    Job().also { quotaSession = it }
                } else {
                    // When there is no preparation to convert, the purpose must already be
                    // Playback, or check throws IllegalStateException.
                    check(purpose == OwnerPurpose.Playback) { "докачка не является подготовкой" }
                    null
                }
            } ?: return
            try {
                try {
                    val selection = checkNotNull(fileSelection)
                    // Resets both punch flags under the punch state's own lock, so readers never
                    // see one flag reset without the other.
                    synchronized(punchState.lock) {
                        punchState.advanced = false
                        punchState.revoked = false
                    }
                    handle.applyMode(HandleMode.Streaming)
                    selection.storage.setPriority(fileIndex, selection.priority())
                    // Lifts the write budget that onLoadingStarted set.
                    administration.memoryPool.setLimit(handle, -1L)
                    val engine = administration
                    engine.activeRequests.incrementAndGet()
                    engine.refreshUpdateJob()
                    quota = SessionQuota(engine)
                    quotaStarted = true
                    onStartEngine()
                    restartStorage(true)
                    selection.storage.flush(fileIndex)
                    cacheRegistry.openCache(infoHash, cacheDir.absolutePath, cacheActivation)

                    // The generation is read before waiting, so the wait is tied to the priorities
                    // set up to this point.
                    val generation = priorityGeneration.value
                    // A timeout (null) and a false answer both count as unconfirmed.
                    val confirmed = withTimeoutOrNull(5000L) { awaitPrioritiesApplied(generation) } == true
                    if (!config.lenientAck) {
                        if (!confirmed) {
                            throw IOException("передача в показ: нет подтверждения файловых приоритетов")
                        }
                    } else {
                        allowsUpload = confirmed
                        if (!confirmed) {
                            // In lenient mode, an unconfirmed handover re-adds the torrent and
                            // then waits up to another 5 seconds for the pieces to resolve. A
                            // timeout there throws the same IOException.
                            addTorrent()
                            withTimeoutOrNull(5000L) { awaitPiecesResolved(generation) }
                                ?: throw IOException("передача в показ: нет подтверждения файловых приоритетов")
                        }
                        ignoreOutsideFile(handle.torrentFile().swig().num_pieces())
                    }
                    // Checks again because the session may have been closed or displaced during
                    // the waits above.
                    check(isOpen() && !displaced) { "подготовка закрыта во время передачи" }
                    setPurpose(OwnerPurpose.Playback)
                    syncMode()
                } catch (t: Throwable) {
                    // Every throwable, cancellation included, triggers a rollback before it is
                    // rethrown.
                    rollbackStart()
                    throw t
                }
            } finally {
                // Runs whether the handover succeeded or failed, so quotaSession never outlives
                // startSession and its job always completes.
                synchronized(stateLock) {
                    quotaSession = null
                    job.complete()
                }
            }
        } finally {
            prepareMutex.unlock()
        }
    }

    /** Revokes the punch advance for good and turns the growth brake off. */
    fun revokePunchAdvance(reason: String, cause: String) {
        state = state.copy(punchAdvancing = false, punchDetail = null)
        if (!state.growthBrakeOff) {
            state = state.copy(growthBrakeOff = true)
        }
        synchronized(this) {
            // Together with the registry reset below, this drops any granted advance to zero.
            advanceWindow = AdvanceWindow(0, 0L, true)
            val lease = cacheActivation.lease
            if (lease != null) {
                val registry = cacheRegistry
                val resetAdvance = { registry.applyAdvance(lease, 0L) }
                // computeIfPresent leaves the registry unchanged when there is no entry for the
                // lease key.
                registry.entries.map.computeIfPresent(lease.key) { _, entry -> entry.updated(lease, resetAdvance) }
            }
            // Logs the revocation at most once per session, no matter how often this method runs.
            if (!revokeLogged) {
                revokeLogged = true
                val msg = "Punch advance revoked: infoHash=" + infoHash + " reason=" + reason +
                    " pending=" + advanceLimiter.pending()
                Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
            }
        }
        // Called outside the instance monitor.
        updateAdvance(0L, cause)
        growthActive = false
        val now = Platform.current().currentTimeMillis()
        // Limits are raised and the brake is logged only when turnOff returns true.
        if (growthBrake.turnOff(now)) {
            val raised = raiseLimits(GrowthMode.Default, false)
            val summary = growthBrake.describe(now)
            val msg = "Growth brake off for good: infoHash=" + infoHash + " why=" + reason + " raised=" +
                raised + " " + summary
            Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
        }
    }

    /**
     * Starts the torrent's storage over for the purpose a hand-over gives the session: the handle's
     * pending writes are flushed, and with [resume] the handle is unpaused where the session allows.
     */
    fun restartStorage(resume: Boolean) {
        if (handle.isValid()) handle.flushCache()
        if (resume) resumeIfPaused()
    }

    /**
     * Undoes the part of a failed startSession hand-over that reached the engine: the session stops
     * counting as an active request and its quota goes.
     */
    fun rollbackStart() {
        if (quotaStarted) {
            quotaStarted = false
            quota = null
            administration.activeRequests.decrementAndGet()
            administration.refreshUpdateJob()
        }
    }

    /** The owner purpose the session now serves (startSession sets Playback once handed over). */
    fun setPurpose(value: OwnerPurpose) {
        purpose = value
    }

    /** Puts the handle in the mode of the purpose: Streaming for playback, Default otherwise. */
    fun syncMode() {
        handle.applyMode(if (purpose == OwnerPurpose.Playback) HandleMode.Streaming else HandleMode.Default)
    }

    /**
     * Waits until the priorities of [generation] (or a later one) were set and the engine confirmed
     * the file priorities; true when the handle then downloads the file at the selection's priority.
     */
    suspend fun awaitPrioritiesApplied(generation: Int): Boolean {
        priorityGeneration.first { it >= generation }
        while (!startupState.prioritiesConfirmed) {
            delay(50L)
        }
        return handle.isValid() && handle.filePriority(fileIndex) == fileSelection.priority()
    }

    /**
     * After the torrent was added again, waits until the handle has its metadata back and the
     * priorities of [generation] (or a later one) were set.
     */
    suspend fun awaitPiecesResolved(generation: Int) {
        priorityGeneration.first { it >= generation }
        while (!(handle.isValid() && handle.status().hasMetadata())) {
            delay(50L)
        }
    }

    /**
     * Adds the torrent to the native session again, with its metadata and save path (a handover
     * whose priorities went unconfirmed); libtorrent keeps the torrent it has when it is still there.
     */
    fun addTorrent() {
        val info = handle.torrentFile() ?: return
        holder.session.download(info, File(handle.savePath()))
    }

    /** Records the punch advance granted to this session in the punch state; 0 bytes means none. */
    fun updateAdvance(bytes: Long, cause: String) {
        synchronized(punchState.lock) {
            punchState.advanced = bytes > 0L
            if (bytes <= 0L) {
                punchState.revoked = true
            }
        }
        val msg = "Punch advance set: infoHash=$infoHash bytes=$bytes cause=$cause"
        Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
    }

    /**
     * Lifts the handle's rate limits to those of [mode] (Default: unlimited). False when the handle
     * is gone, or when nothing was limited and [force] is not set.
     */
    fun raiseLimits(mode: GrowthMode, force: Boolean): Boolean {
        if (!handle.isValid()) return false
        if (!force && handle.getDownloadLimit() <= 0 && handle.getUploadLimit() <= 0) return false
        val limit = when (mode) {
            GrowthMode.Default -> 0
        }
        handle.setDownloadLimit(limit)
        handle.setUploadLimit(limit)
        return true
    }

    /** The region of the last region request, counted as wanted by isPieceWanted2. */
    @Volatile var activeRequest: PieceWindow? = null

    /** Pieces the last forced range request raised; counted as wanted by isPieceWanted2. */
    @Volatile var forcedPieces: Set<Int> = emptySet()

    /**
     * Raises [region]: to Top priority for playback, else to the background priorities addPeer gives.
     * A suspend function, as its frame (RefreshContinuation) records; raiseRegionAndWait calls it.
     */
    suspend fun applyRegionUpdate(region: PieceRange, playBack: Boolean) {
        activeRequest = PieceWindow(region.first, region.last)
        if (playBack) {
            prioritize(region, false)
        } else {
            applyPriorities("regionUpdate", regionPriorities(pieceLayout, region, protectedPieces))
        }
    }

    /** Requests every piece of [range]; a forced request also passes suspended reads. */
    fun requestRange(range: PieceRange, force: Boolean) {
        if (force) {
            forcedPieces = (range.first..range.last).toSet()
        }
        prioritize(range, force)
    }

    /** The pieces the handle has, polled every 250 ms; emits only when the set changes. */
    val completedFiles: kotlinx.coroutines.flow.Flow<Set<Int>> =
        kotlinx.coroutines.flow.flow {
            while (true) {
                emit(readPieceState().pieceIndices().map { (it as Number).toInt() }.toSet())
                delay(250L)
            }
        }

    /** The handle's piece bitfield: have = downloaded pieces, seen = verified pieces. */
    fun readPieceState(): PieceBitfield {
        val status = handle.status()
        val have = status.pieces()
        val verified = status.verifiedPieces()
        return PieceBitfield(
            BooleanArray(have.size()) { have.getBit(it) },
            BooleanArray(verified.size()) { verified.getBit(it) },
        )
    }

    /**
     * The piece state a plan is built from: what the handle has, and the pieces of the file that are
     * not at IGNORE priority as the wanted ones.
     */
    fun readPieceSnapshot(): PieceState {
        val have = readPieceState().pieceIndices().map { (it as Number).toInt() }.toSet()
        val priorities = handle.piecePriorities()
        val wanted = (pieceLayout.firstPieceIndex()..pieceLayout.lastPieceIndex())
            .filter { it in priorities.indices && priorities[it] != org.libtorrent4j.Priority.IGNORE }
            .toSet()
        return PieceState(have, wanted, protectedPieces)
    }

    /** The demand registry of the stream handles open on this session (SessionHandle registers in it). */
    val clockSource = app.tvdetails.TorrentReader()

    /** Bumped whenever the clock source's demand entries change; demandTail looks again on each bump. */
    val tailDemandVersion = MutableStateFlow(0L)

    /** Called after each change of the demand entries, outside the clock lock. */
    fun resetTailDemand() {
        tailDemandVersion.update { it + 1L }
    }

    /**
     * Waits until the demand registered since revision [since] is served: no handle's demand is left
     * needed and not started.
     */
    suspend fun demandTail(since: Long) {
        tailDemandVersion.first {
            val snapshot = synchronized(clockSource) { clockSource.snapshot() }
            snapshot.revision < since || !snapshot.urgent
        }
    }

    /** A new channel is set when the download finishes and gets one element; awaitTailDemand listens to it. */
    val completionEvents = MutableStateFlow(Channel<Unit>(Channel.CONFLATED))

    /** True while the handle is valid and its metadata has arrived, so pieces can be read as a stream. */
    fun canStream(): Boolean = metadataReady && handle.isValid()

    /** Priority batches are throttled while the growth brake is engaged. */
    fun isThrottled(): Boolean = growthBrake.isEngaged()

    /** Pinned pieces keep Top priority whatever a batch asks for them. */
    fun applyPriorityOverrides(changes: List<PiecePriorityChange>): List<PiecePriorityChange> =
        changes.map {
            if (pinnedPieces.contains(it.piece) && it.priority != PiecePriority.Top) {
                PiecePriorityChange(it.piece, PiecePriority.Top)
            } else {
                it
            }
        }

    /** Tracks the first pass of region waits in seed mode; addPeer marks the pass done. */
    val alertSink3 = WaitTracker()

  // ---- moved from TorrentSession.13.kt ----
/*
 * Steers what one native torrent handle downloads by setting per-piece priorities, sizing a cache
 * reservation through the cache owner's status, and building read-ahead window snapshots for
 * streaming. Region requests either raise priorities directly (addPeer) or raise and then suspend
 * on the completed-files flow (raiseRegionAndWait). requestPieces and resolveRequest compare the
 * bytes wanted with the bytes already reserved and resize only on a difference. Mode, window and
 * priority changes in addPeer happen under stateLock, while the sets of protected, completed,
 * pinned and forced pieces are read across several methods.
 */
/**
 * One native libtorrent session (one torrent) implementing the public session contract.
 */
    /** Raises [region], waits on the completed-files flow for it, then checks the session state. */
    suspend fun raiseRegionAndWait(region: PieceRange) {
        applyRegionUpdate(region, playBack = true)
        // first suspends until an emitted set holds every piece of the region; an empty region
        // matches the first emission because all() is true on no elements.
        completedFiles.first { done -> region.iterate().all { it in done } }
        checkNotFailed()
    }

    /** Resizes the cache reservation for [list]; null when nothing changes or no reservation is possible. */
    fun requestPieces(list: List<Int>): V3CacheRequestHolder? {
        // An empty list returns before the owner status is fetched, so no resize is attempted.
        if (list.isEmpty()) return null
        val status = cacheSettings?.owner?.getStatus(pieceCount) ?: return null
        val reserved = status.reservedBytes as Long?
        val pieceLength = pieceLayout.pieceLengthBytes
        // With completed pieces {1,2,3}, list [2,3,9] and 1 MiB pieces, wanted is 2 MiB; with no
        // completed set and 4 MiB reserved, it is 4 + 3 = 7 MiB.
        val wanted = completedPieces?.let { it.intersect(list).size.toLong() * pieceLength } ?: ((reserved ?: 0L) + (list.size.toLong() * pieceLength))
        // Resizes when nothing is reserved yet or the size differs; an equal size or a failed
        // resize yields null.
        return if (reserved == null || wanted != reserved) status.resize(wanted)?.let { loan -> V3CacheRequestHolder(status, 8, loan) } else null
    }

    fun createWindowPlan(settings: CacheSettings, stamp: Long, position: Long, limit: Long, interactive: Boolean): StreamState {
        // Clamps the read offset into the file, which needs a file length of at least one byte or
        // coerceIn throws.
        val start = readPosition.coerceIn(0L, pieceLayout.fileLengthBytes - 1L)
        val readAhead = PieceWindows.readAhead(position, pieceLayout.fileLengthBytes, intervalNanos, pieceLayout.pieceLengthBytes, settings.current.bitrate.toLong(), limit)
        val lastKey = settings.lastKey.value
        // A failing read of the piece state counts as an empty bitfield.
        val bitfield = runCatching { readPieceState() }.getOrDefault(PieceBitfield.EMPTY)
        val protectedSnapshot = protectedPieces

        val evaluator = PlayerViewFactory(this, interactive, bitfield)
        val range = pieceLayout.computeDownloadRange(start, readAhead, lastKey)
        val layout = pieceLayout
        val isProtected = protectedSnapshot::contains
        // Wanted pieces are those in the download range that are neither ready nor protected, as a
        // set.
        val wanted = layout.computeDownloadRange(start, readAhead, lastKey).iterate()
            .filter { index -> !evaluator.pieceReady(index) && !isProtected(index) }
            .toList().toSet()
        val pieces = range.iterate()
        val missing = pieces.filterNot { index -> evaluator.pieceReady(index) || index in protectedSnapshot }
        // Start 1000 with read-ahead 4000 clamps to 0.
        val behind = (start - readAhead).coerceIn(0L, pieceLayout.fileLengthBytes - 1L)
        val stateLayout = pieceLayout
        val leading = range.iterate()
        // Counts only the unbroken run from the range start: pieces 10..15 with 10 and 11 ready
        // and 12 missing give 2, even if 13 is ready.
        val leadingReady = leading.takeWhile { index -> evaluator.pieceReady(index) || index in protectedSnapshot }.count()
        val missingCount = missing.count()
        return StreamState(stamp, position, start, readAhead, lastKey?.toLong(), behind, stateLayout, range, wanted, leadingReady, missingCount)
    }

    /** Waits until the tail demand completes or a completion event arrives; the demand job is always cancelled. */
    suspend fun awaitTailDemand() {
        val since = clockSource.snapshot().revision
        resetTailDemand()
        // The demand runs in the session scope so select can race it against completion events.
        val demand = scope.async { demandTail(since) }
        try {
            select<Unit> {
                demand.onAwait { }
                completionEvents.value.onReceive { }
            }
        } catch (cancel: CancellationException) {
            // Rethrown unchanged so cancellation is not wrapped as an IOException.
            throw cancel
        } catch (e: Exception) {
            throw IOException("torrent tail demand failed", e)
        } finally {
            // Cancelled on every exit, including when a completion event won the race.
            demand.cancel()
        }
    }

    fun resolveRequest(request: SelectionRequest, upTo: Int?): Split {
        val declined = Split.Declined
        val unchanged = Split.Unchanged
        val owner = cacheSettings?.owner ?: return unchanged
        val status = owner.getStatus(pieceCount) ?: return unchanged
        // Without a completed-pieces set the request is declined rather than left unchanged.
        val pieces = completedPieces ?: return declined
        val wanted = HashSet(pieces)
        // Completed {0,1}, range 1..3 and upTo 5 give {0..5}, six pieces to reserve.
        wanted.addAll(request.range.first..request.range.last)
        if (upTo != null && upTo > request.range.last) {
            wanted.addAll(request.range.last + 1..upTo)
        }
        val pieceLength = pieceLayout.pieceLengthBytes
        val wantedBytes = wanted.size.toLong() * pieceLength
        val reserved = status.reservedBytes as Long?
        val loan = if (reserved != wantedBytes) status.resize(wantedBytes) else null
        return if (loan != null) {
            val available = owner.earliestDeadline()
            // Counts protected pieces outside the request; this count, or one piece length if
            // larger, is the floor compared with earliestDeadline.
            val protectedBytes = (protectedPieces - request.range.iterate()).size.toLong() * pieceLength
            // Not enough room for the protected pieces outside the request: give the loan back.
            if (available != null && available < maxOf(protectedBytes, pieceLength.toLong())) {
                (status.coordinator as PreparationLoanCoordinator).release(loan, false)
                declined
            } else {
                Split.Reserved(status, loan)
            }
        } else {
            unchanged
        }
    }

    fun isPieceWanted2(index: Int): Boolean {
        // A piece is wanted if any of the pinned, active-request, forced or current-window sets
        // holds it.
        return pinnedPieces.contains(index) || (activeRequest?.pieces ?: emptySet()).contains(index) ||
            forcedPieces.contains(index) || (currentWindow?.pieces ?: emptySet()).contains(index)
    }

    override suspend fun addPeer(region: PieceRange): Boolean {
        var raised = false
        stateLock.withLock {
            // In playback mode the region is only logged and priorities stay as they are.
            if (mode == OwnerPurpose.Playback) {
                val msg = "Region not raised: the session plays, infoHash=$infoHash region=$region"
                Platform.current().log(LogLevel.Warn, "TorrentSession", msg, null)
            } else if (isSeedMode) {
                // If streaming is impossible, the gate is finished or the session is displaced,
                // the call does nothing.
                if (canStream() && !controlGate.isFinished && !displaced) {
                    window = PieceWindow(region.first, region.last)
                    // Region pieces download normally, every other piece is ignored.
                    val list = (pieceLayout.firstPiece()..pieceLayout.lastPiece()).map { index ->
                        PiecePriorityChange(index, if (region.contains(index)) PiecePriority.Default else PiecePriority.Ignore)
                    }
                    applyPriorities("downloadRegion", list)
                    // Upload mode is cleared after priorities are set so the region pieces can
                    // download.
                    handle.unsetFlags(TorrentFlags.UPLOAD_MODE)
                    val sink = alertSink3
                    // The flag is written under the sink's own lock, apart from stateLock.
                    synchronized(sink.lock) {
                        sink.firstPassDone = true
                    }
                }
                    raised = true
            } else {
                // Non-seed sessions get background priorities derived from the region and
                // protected pieces.
                applyPriorities("backgroundDownload", regionPriorities(pieceLayout, region, protectedPieces))
                raised = true
            }
        }
        return raised
    }

  // ---- moved from TorrentSession.14.kt ----
/*
 * Plans and tracks piece requests for one streaming torrent session. buildPlan is the core: it
 * reads a piece snapshot, splits every peer window's pieces into start targets, held pieces and
 * queued pieces, passes start pieces to onGrant with an optional admission grant, and packs the
 * counts into a PiecePlan. The other methods push the newest tracked offset into the cache
 * settings, record punch state in the cache registry, unpin pieces, register leftover queued
 * pieces with the gate, and republish status. Shared state sits in volatile fields or behind
 * monitors on trackedOffsets, cacheSettings, pacingState, gate and playerBuffer. sessionState is
 * lateinit, so refreshConfig works only after it has been assigned.
 */
/**
 * Every constructor parameter is a collaborator or fixed input that this session reads. The class
 * serves both as a StreamSession and as a PieceSource.
 */
    // buildPlan skips the pieces of this flight and uses its selection to count ready pieces and
    // to build the read-ahead plan.
    @Volatile var singleFlight: ReadFlight? = null
    // buildPlan adds these pieces only to the player skip set. They are not part of the set given
    // to persistMemoryPool.
    @Volatile var trailingFlight: ReadFlight? = null

    @Volatile
    var bufferWindow: kotlin.ranges.LongRange? = null
    // The disk buffer window TorrentActionSwitch kind 15 reports on disk storage; 0 while unset.
    var bufferWindow2: Long = 0L
    private var startOffset = 0L

    var hooks: SessionHooks? = null
    @Volatile var readPosition: Long = 0L
    var readLimit: Long = 0L
    @Volatile var activeWindow: PeerWindow? = null
    var lastFlushAt: Long = 0L
    @Volatile var lastPunchAt: Long = 0L
    // Holds the last revoked flag, so setPunchState logs only when that flag flips.
    private var punchRevoked: Boolean = false
    @Volatile private var bucket: PunchState? = null
    @Volatile internal var pieceLayoutConfig: LayoutConfig? = null
    @Volatile var draining: Boolean = false
    // Insertion order makes lastOrNull the most recently added offset. offsetsVersion is read
    // under the same lock, so the offset and its version stay paired.
    private val trackedOffsets = LinkedHashSet<Long>()
    private val offsetsVersion = AtomicLong()
    @Volatile var bytesWritten: Long = 0L
    // releasePinnedPieces holds this lock while it filters pinned pieces and submits the Ignore
    // changes.
    private val cacheLimit: ReentrantLock = ReentrantLock()
    val peerWindows = CopyOnWriteArrayList<PeerWindow>()
    @Volatile var pendingResult: Any? = null
    @Volatile lateinit var sessionState: SessionState
    // releasePinnedPieces swaps this set for an empty one and unpins the pieces it held.
    @Volatile private var stateLock2: Set<Int> = emptySet()
    @Volatile private var leftoverPieces: Set<Int> = emptySet()
    // Zero or a negative value means estimateInterval has no estimate to return.
    @Volatile private var intervalNanos: Long = 0
    private val pendingTasks = AtomicInteger()

    // The plan is built in stages. First come reader targets and the snapshot. Next, each window
    // is split. Then the skip sets are formed and start pieces are granted. Last, the counts, the
    // completion order and the optional read-ahead plan are assembled.
    /** The handle's pieces live in the engine's memory pool while the session stores in memory. */
    private fun TorrentHandle.usesMemoryPool(): Boolean = storageMode == StorageMode.Memory

    /**
     * Pooled pieces in [keep] stay in the memory pool (policy 2, retain); every other pooled piece
     * is let go to storage (policy 1). memoryPoolPieces keeps the retained ones.
     */
    fun persistMemoryPool(keep: Set<Int>) {
        if (displaced || !handle.isValid()) return
        val pooled = memoryPoolPieces
        for (piece in pooled) {
            val policy = if (piece in keep) 2 else 1
            administration.memoryPool.setPiecePolicy(handle, piece, policy, fileIndex)
        }
        memoryPoolPieces = pooled.filterTo(HashSet()) { it in keep }
    }

    private fun buildPlan(settings: CacheSettings, context: kotlinx.coroutines.CompletableJob): PiecePlan {
        val active = rateLimiter.entries
        val targets =
            active.filter { RateLimiter.isActive(it) }.map { it.target }
        val channelTransform = ReaderTargets(targets)
        // Usage is retained and refreshed for all pieceCount pieces only when at least one active
        // rate-limiter target exists.
        if (!channelTransform.isEmpty()) {
            settings.usage.retain(pieceCount)
            settings.usage.refresh(pieceCount)
        }
        // If reading the snapshot throws, the plan is built from PieceState.EMPTY and no exception
        // is raised.
        val pieceSnap =
            try {
                readPieceSnapshot()
            } catch (_: Throwable) {
                PieceState.EMPTY
            }
        val flight = singleFlight
        // The range is inclusive. For example, windowStart 10 and windowEnd 13 cover four pieces.
        val head = pieceLayout.windowStart()..pieceLayout.windowEnd()
        val allHaveInHead = head.filter { pieceSnap.has(it) }
        // This is true only after markStarted, while reader targets exist but the rate limiter
        // reports no entries.
        val bufferingForActiveBt =
            started && !channelTransform.isEmpty() && rateLimiter.entries.isEmpty()

        val startTargets = ArrayList<WindowPlan>(peerWindows.size)
        for (winState in peerWindows) {
            // Each window is locked while it is split. Targets are the needed pieces of a window
            // that is not Withdrawn, and only while buffering. Otherwise every needed piece goes
            // to queued.
            val w = synchronized(winState) {
                val queued = winState.pieces.filter { pieceSnap.needs(it) }
                val targetSet = when {
                    bufferingForActiveBt && winState.state() != WindowState.Withdrawn -> queued.toSet()
                    else -> emptySet()
                }
                val held = winState.pieces.filterTo(HashSet()) { pieceSnap.has(it) }
                WindowPlan(targetSet, held, queued.filter { it !in targetSet })
            }
            startTargets.add(w)
        }

        // This skip set is given to persistMemoryPool before the trailing-flight and excluded
        // pieces are added.
        val skipSet = protectedPieces + (flight?.pieces ?: emptySet()) + allHaveInHead +
            startTargets.flatMap { it.held }
        if (handle.usesMemoryPool()) {
            persistMemoryPool(skipSet)
        }
        val skipForPlayer = skipSet + (trailingFlight?.pieces ?: emptySet()) + excludedPieces

        // Counts held head pieces that the flight's selection includes. It is 0 when there is no
        // flight.
        val ready = flight?.let { matchedPieces ->
            allHaveInHead.count { matchedPieces.selection.includes(it) }
        } ?: 0

        val startTupid = if (bufferingForActiveBt) {
            startTargets.flatMap { it.targets }.filterTo(HashSet()) { it !in skipForPlayer }
        } else emptySet()

        // Adds requested pieces that are still needed and not skipped. For example, requested
        // {5,6} with 6 held gives {5} plus the start targets.
        val startAndo = if (bufferingForActiveBt) {
            requestedPieces.filterTo(HashSet()) { pieceSnap.needs(it) && it !in skipForPlayer } + startTupid
        } else emptySet()

        // The first peer window that still has start targets asks for an admission grant.
        val firstPeer = peerWindows.zip(startTargets)
            .firstOrNull { it.second.targets.isNotEmpty() }?.first?.peerId
        // A GrantRequest is made only when a first peer with targets exists, start targets are
        // non-empty and the admission grant is Admitted. Otherwise onGrant still receives the
        // pieces, but with null.
        val grantRequest = if (firstPeer != null) {
            val admitted = admissionState?.grant
            val now = nowProvider()
            if (startTupid.isNotEmpty() && admitted != null && admitted.status == GrantStatus.Admitted) {
                GrantRequest(firstPeer, startTupid, admitted.grantedAt, admitted.expiresAt, now)
            } else null
        } else null
        if (startAndo.isNotEmpty()) {
            onGrant(startAndo, grantRequest)
        }

        // Pieces just handed to onGrant are left out so they are not listed twice.
        val missingInHead = head.filter { pieceSnap.needs(it) && it !in skipForPlayer && it !in startAndo }
        val queuedMissing = startTargets.flatMap { it.queued }
            .filter { it !in skipForPlayer && it !in startAndo }
        // Missing head pieces come first, then queued window pieces, and distinct keeps the first
        // copy. For example, [3,4] plus [4,9] gives [3,4,9].
        val completionOrder = (missingInHead + queuedMissing).distinct()
        val httpRangeSize = startAndo.size
        val queued = protectedPieces.size
        // Held head pieces not counted as ready. For example, 4 held with 3 in the flight
        // selection gives 1.
        val eligible = allHaveInHead.size - ready
        val missingHole = pieceSnap.needCount()
        val planTime = Platform.current().currentTimeMillis()

        // A read-ahead plan exists only with a flight, with read-ahead enabled, and with at least
        // one snapshot piece for which isPieceWanted3 is true. The credit is read under the
        // scope's lock.
        val state = flight?.takeIf { candidate ->
            !config.disableReadAhead && candidate.selection.snapshot().pieces.any { !isPieceWanted3(it) }
        }?.let { candidate ->
            val scope = accounting.scope
            val credit = synchronized(scope) { scope.credit }
            ReadAheadPlan(candidate.selection, skipSet, credit)
        }

        return PiecePlan(flight, completionOrder, httpRangeSize, queued, ready, eligible, missingHole, context, planTime, state, channelTransform)
    }

    fun publishTrackedOffset() {
        // The offset and version are taken together. Offset is null when no offsets are tracked.
        val (offset, version) = synchronized(trackedOffsets) {
            trackedOffsets.lastOrNull() to offsetsVersion.get()
        }
        val settings = cacheSettings ?: return
        synchronized(settings) {
            // Only a strictly newer version is written, so repeat or stale publishes are dropped.
            // The listener is called while the settings lock is held.
            if (version > settings.version) {
                settings.offset = offset
                settings.version = version
                settings.listener?.a(version, offset)
            }
        }
    }

    /** The piece of the oldest read still waiting (the head of readWaits' queue), or null. */
    fun peekFirstQueued(): Int? = readWaits.pendingReads.firstOrNull()?.piece

    /** The oldest read still held waiting for [piece], or null when no read waits on it. */
    fun readHeldPiece(piece: Int): PieceRead? = readWaits.pendingReads.firstOrNull { it.piece == piece }

    // Returns the queue head's read only if the head is the same before and after reading. An
    // empty queue, a null read or a moved head gives NoPieceRead.
    override fun currentRead(): PieceRead {
        val first = peekFirstQueued()
        if (first != null) {
            // Only trust the read if the queue head did not move while reading.
            val read = readHeldPiece(first).takeIf { peekFirstQueued() == first }
            if (read != null) {
                return read
            }
        }
        return NoPieceRead
    }

    override fun markStarted() {
        started = true
    }

    // Runs under the instance monitor. computeIfPresent only updates an existing registry entry
    // for the active entry's key and never inserts one.
    @Synchronized
    private fun setPunchState(punch: PunchState) {
        bucket = punch
        val b = admissionWindow.activeEntry
        if (b != null) {
            val j = cacheManager
            val slots = punch.credited
            val refresh = CacheRefresh(j, b, slots, 1)
            @Suppress("UNCHECKED_CAST")
            (j.registry.entries.map as ConcurrentHashMap<Any, Any>).computeIfPresent(
                b.key,
                ComputeAdapter(
                    EntryUpdate(
                        b,
                        9,
                        refresh
                    ), 3
                )
            )
        }
        val revoked = punch.revoked
        if (revoked != punchRevoked) {
            punchRevoked = revoked
            val message = "Punch advance ${if (revoked) "revoked" else "restored"}: infoHash=$infoHash " +
                "pending=${gate.pendingCount()} credited=${punch.credited} stalledTicks=${punch.stalledTicks}"
            Platform.current().log(LogLevel.Info, "TorrentSession", message, null)
        }
    }

    // The pinned set is cleared and pacing holding is turned off before the early return, so
    // pacing is updated even when nothing is pinned.
    internal fun releasePinnedPieces() {
        val pinned = stateLock2
        stateLock2 = emptySet()
        synchronized(pacingState) {
            pacingState.holding = false
            pacingState.update()
        }
        if (pinned.isEmpty()) return
        cacheLimit.lock()
        try {
            // Drops pieces in closed5, protected pieces and pieces inside the inclusive homeFill
            // range. For example, pinned {2,7,12} with range 5..10 submits 2 and 12 as Ignore.
            val stale = pinned.filterNot { closed5.has(it) }.filterNot { piece ->
                val span = homeFill.range
                piece in protectedPieces || (span != null && piece <= span.last && span.first <= piece)
            }
            submitRegionTask(
                "unpinHomeFill",
                stale.map { PriorityChange(it, PiecePriority.Ignore) },
            )
        } finally {
            cacheLimit.unlock()
        }
    }

    // Returns true only when closed5 has the piece and the gate, after refresh, has not claimed
    // it.
    private fun isPieceWanted3(pieceIndex: Int): Boolean {
        if (closed5.has(pieceIndex)) {
            gate.refresh()
            val claimed = synchronized(gate) { pieceIndex in gate.claimed }
            if (!claimed) {
                return true
            }
        }
        return false
    }

    fun estimateInterval(): Long? {
        val nanos = intervalNanos.takeIf { it > 0L } ?: return null
        // For example, pieceLength 262144 with intervalNanos 1000 gives 262144.
        return pieceLayout.pieceLength * 1000 / nanos
    }

    override fun info(): SessionInfo = sessionInfo

    override fun setEnabled(enabled: Boolean) {
        // Calls made after the session is closed are ignored.
        if (!closed) synchronized(pacingState) {
            pacingState.enabled = enabled
            pacingState.update()
        }
    }

    /** Finds the newest player-buffer sample taken at or before [playbackPa] among the last 64 entries. */
    fun describePlayerBuffer(playbackPa: Long): String {
        val passive = synchronized(playerBuffer) {
            // Walks back from the newest sample, at most 64 steps, and indexes the ring with i %
            // 64. It stops at the first timestamp not after playbackPa. With count 70, it checks i
            // from 69 down to 6.
            var i = playerBuffer.count - 1
            while (i >= 0 && i >= playerBuffer.count - 64) {
                if (playerBuffer.timestamps[(i % 64).toInt()] <= playbackPa) break
                i--
            }
            // Null when no sample within the last 64 is old enough.
            if (i < 0 || i < playerBuffer.count - 64) null
            else {
                val idx: Int = (i % 64).toInt()
                // The timestamp difference divided by 1_000_000 is reported as
                // playerBufferedAgeMs.
                BufferSample(playerBuffer.bufferedMs[idx], (playbackPa - playerBuffer.timestamps[idx]) / 1_000_000)
            }
        }
        if (passive == null) {
            return "playerBufferedMs=- playerBufferedAgeMs=-"
        }
        return "playerBufferedMs=${passive.bufferedMs}" + " playerBufferedAgeMs=${passive.ageMs}"
    }

    // All four conditions must hold: Download mode, brake not engaged, session not closed and
    // canStream true.
    override fun isActive(): Boolean =
        mode == SessionMode.Download && !growthBrake.isEngaged() && !closed && canStream()

    fun refreshConfig() {
        // Clears the dirty flag before publishing. If sessionState was never assigned, the
        // lateinit access throws.
        sessionState = sessionState.copy(dirty = false)
        statusFlow.value = buildStatus(sessionState, StatusSnapshot(if (handle.isValid()) handle.status().swig() else null), StatusDefaults)
    }

    fun isPinned(pieceIndex: Int): Boolean {
        // Returns false when there is no registry.
        val registry = alertFilter ?: return false
        val pinned = synchronized(registry) { registry.pins.get(pieceIndex) }
        return pinned
    }

    /** Keeps the leftover queued pieces that are not flushed yet, registers them with the gate
     *  and logs the counts. */
    private fun logLeftoverQueue(h: StatusPoll, gen: Long) {
        // When the flag is set, nothing is loaded, stored or logged.
        if (skipLeftoverCheck) return
        val queue = leftoverQueue
        val task = QueueTask(17, queue)
        val store = queue.store
        @Suppress("UNCHECKED_CAST")
        val queued = (store.cache as KeyedCache).getOrCompute(queue.key, QueueLoad(store, queue, task, 15)) as Set<Int>?
            ?: emptySet()
        if (queued.isEmpty()) return
        // If reading the flushed pieces fails, flushed is null and every queued piece counts as
        // still pending.
        val flushed = try {
            val status = h.status
            FlushedPieces(status.get_flushed_pieces(), status)
        } catch (_: Throwable) {
            null
        }
        val still: Collection<Int> = if (flushed == null) {
            queued
        } else {
            try {
                // Pieces outside the bitfield's bounds are kept. delete runs in finally, so it
                // runs even if the filter throws.
                queued.filterNot { it in flushed.pieces }
            } finally {
                flushed.pieces.delete()
            }
        }
        leftoverPieces = still.toSet()
        val pieceGate = gate
        // Entries are created only for pieces that have none, so existing gate entries are left
        // untouched.
        synchronized(pieceGate.lock) {
            for (piece in still) {
                if (!pieceGate.entries.containsKey(piece)) {
                    pieceGate.entries[piece] = pieceGate.factory(piece)
                }
            }
        }
        val message = "Leftover queued: infoHash=$infoHash pieces=${queued.size} " +
            "queued=${still.size} poll=$gen"
        Platform.current().log(LogLevel.Info, "TorrentSession", message, null)
    }

  // ---- moved from TorrentSession4.kt ----
/*
 * Wraps one torrent file being streamed through a native libtorrent handle: readers suspend on the
 * shared progress flow until enough bytes are on disk, and piece priority requests pass through a
 * chain of filter, booster, deadline planner, throttle and deferral steps before one batched
 * native call. Reader counts and all priority work are serialized by stateLock, while the volatile
 * piece sets (protected, hot, pinned) are replaced whole and read without it. A background loop
 * compares pending reads with the native download queue and logs those waiting too long.
 */
  var initialized = false

  /**
   * Number of readGuarded calls in progress; changed only while holding stateLock.
   */
  var activeReaders = 0

  @Volatile
  var downloadJob: Job? = null

  /**
   * When set, priority changes for pieces inside its window are stored here instead of reaching
   * the native handle.
   */
  var deferredPriorities: DeferredPriorities? = null

  var lastReadAtMs = 0L

  var readerScope: CoroutineScope? = null

  @Volatile
  var released = false

  lateinit var readAhead: ReadAhead

  @Volatile
  var lastProgressAtMs = 0L

  var metadataReady = false

  var lastStallLogAtMs = 0L

  var statusText: String? = null

  val readMutex = Mutex()

  val priorityMutex = Mutex()

  /**
   * Guards activeReaders, reader counts and the whole applyPriorities pipeline, so priority
   * batches never interleave.
   */
  val stateLock = ReentrantLock()

  @Volatile
  var cachedPieces: Set<Int> = emptySet()

  val loggedPieces = HashSet<Int>()

  @Volatile
  var hotPieces: Set<Int> = emptySet()

  @Volatile
  var priorityRevision = 0L


  // Once a second, logs reads that have waited two seconds or more for their piece
  suspend fun logStalledReads() {
    while (coroutineContext.isActive) {
      delay(1000L)
      val now = System.nanoTime()
      // Copies the pending reads before filtering, so reads added or removed meanwhile do not
      // disturb the scan.
      val stalled = ArrayList(readWaits.pendingReads).filter { now - it.startedAt >= 2000000000L }
      if (stalled.isNotEmpty() && handle.isValid()) {
        // Any native or logging failure is swallowed, so one bad pass does not end the monitoring
        // loop.
        runCatching {
          // Native vector owned by this pass; it is freed in the finally block whatever happens.
          val queue = partial_piece_info_vector()
          try {
            val nativeHandle = handle.swig()
            nativeHandle.get_download_queue(queue)
            val hashIndex = session.metadata().hashIndex()
            for (wait in stalled) {
              val piece = wait.piece
              val ageMs = (now - wait.startedAt) / 1000000L
              var blocks: QueuedBlocks? = null
              // Linear search of the download queue; blocks stays null when the piece is not being
              // downloaded.
              for (i in 0 until queue.size) {
                val info = queue[i]
                if (info.getPiece_index() == piece) {
                  blocks = QueuedBlocks(
                    info.getBlocks_in_piece(),
                    info.getFinished(),
                    info.getWriting(),
                    info.getRequested(),
                  )
                  break
                }
              }
              val timestamps = pieceReceivedAt
              var sinceReceivedMs: Long? = null
              // Timestamps cover only firstPiece..lastPiece; for firstPiece 10 and piece 13 the
              // slot is times[3], and a stored 0 means nothing received yet, leaving
              // sinceReceivedMs null.
              if (wait.piece <= timestamps.lastPiece && timestamps.firstPiece <= wait.piece) {
                val receivedAt = timestamps.times.get(wait.piece - timestamps.firstPiece)
                if (receivedAt != 0L) {
                  sinceReceivedMs = (now - receivedAt) / 1000000L
                }
              }
              val priority = nativeHandle.piece_priority_ex(wait.piece)
              val trace = ReadWaitTrace(piece, ageMs, blocks, sinceReceivedMs, priority.toInt())
              // Skips logging when cancellation arrived during this pass.
              if (coroutineContext.isActive) {
                val message = trace.describe(infoHash, hashIndex)
                Platform.current().log(LogLevel.Info, "TorrentSession", message, null)
              }
            }
          } finally {
            queue.delete()
          }
        }
      }
    }
  }

  suspend fun awaitBytes(offset: Long): Long {
    // In seed mode, first requests every piece from the file's first piece through the one holding
    // the last wanted byte; with offset 5000 and length 3000 that byte is 2999.
    if (seedMode && offset > 0L) {
      val length = fileLengthBytes
      if (length > 0L) {
        val lastPiece = pieceLayout.pieceIndexAt(minOf(offset, length) - 1L)
        requestRange(PieceRange(pieceLayout.firstPieceIndex(), lastPiece), true)
      }
    }
    // Suspends until an emission of progress shows at least offset bytes available; the result may
    // exceed offset.
    progress.first { availableBytes() >= offset }
    // Surfaces a session failure instead of returning bytes after the wait.
    checkNotFailed()
    return availableBytes()
  }

  /**
   * Bytes of the file readable from its start: the run of pieces the handle has from the file's
   * first piece, capped at the file length.
   */
  fun availableBytes(): Long {
    val have = readPieceState()
    var piece = pieceLayout.firstPieceIndex()
    val last = pieceLayout.lastPieceIndex()
    while (piece <= last && have.havePiece(piece)) {
      piece++
    }
    if (piece > last) return pieceLayout.fileLengthBytes
    return pieceLayout.pieceStartInFile(piece).coerceIn(0L, pieceLayout.fileLengthBytes)
  }

  suspend fun tracePieceLoop(tracer: SessionTracer) {
    // Runs only while tracing is enabled and reads are not suspended.
    while (coroutineContext.isActive && Tracing.isEnabled() && !readWaits.isSuspended()) {
      val startedAt = Platform.current().currentTimeMillis()
      if (mode != OwnerPurpose.Download) {
        // a registered tracer cannot be cast to a tracer of this build
        if (Tracing.current.get() != null) {
          throw ClassCastException()
        }
      }
      // Subtracts this pass's elapsed time so passes start about one second apart, clamped below
      // to 1 ms so delay always suspends.
      var wait = 1000L - (Platform.current().currentTimeMillis() - startedAt)
      if (wait < 1L) {
        wait = 1L
      }
      delay(wait)
    }
  }

  suspend fun traceWindowLoop(tracer: SessionTracer) {
    // Same stop conditions as tracePieceLoop, polled every 250 ms.
    while (coroutineContext.isActive && Tracing.isEnabled() && !readWaits.isSuspended()) {
      if (mode != OwnerPurpose.Download) {
        // a registered tracer cannot be cast to a tracer of this build
        if (Tracing.current.get() != null) {
          throw ClassCastException()
        }
      }
      delay(250L)
    }
  }

  suspend fun readGuarded(range: PieceRange, reader: StreamReader?) {
    // Counts the reader before waiting so activeReaders is nonzero for the whole wait.
    stateLock.withLock {
      activeReaders++
      if (reader != null) {
        readerCounts.adjust(reader, 1)
      }
    }
    try {
      // A new wait starts with a fresh stall count.
      stallCount = 0
      ensureRange(range)
    } finally {
      stateLock.withLock {
        activeReaders--
        if (reader != null) {
          readerCounts.adjust(reader, -1)
        }
      }
      if (reader != null) {
        // Tail demand is recomputed only when a named reader leaves.
        resetTailDemand()
      }
    }
  }

  fun applyPriorities(
    reason: String,
    changes: List<PiecePriorityChange>,
    force: Boolean = false,
    extraRange: PieceRange? = null,
  ) {
    // The early returns inside the lock still release it, since withLock unlocks in a finally
    // block.
    stateLock.withLock {
      if (changes.isEmpty()) {
        return
      }
      // A closed session, or suspended reads without force, drops the whole batch.
      if (closed || (readWaits.isSuspended() && !force)) {
        if (tracer != null) {
          // a registered tracer cannot be cast to a tracer of this build
          if (Tracing.current.get() != null) {
            throw ClassCastException()
          }
        }
        return
      }
      // While seeking, only urgent and ignored pieces are passed on
      val requested = if (seeking && pendingSeek != null) {
        changes.filter { it.priority == PiecePriority.Top || it.priority == PiecePriority.Ignore }
      } else {
        changes
      }
      // extraRange pieces get the same protection as protectedPieces for this call only.
      val guarded = if (extraRange != null) protectedPieces + extraRange.pieces() else protectedPieces
      // Each stage returns kept changes plus dropped pieces; the dropped ones are collected for
      // deadline clearing.
      val filtered = priorityFilter.apply(requested, guarded, finishedPieces::contains)
      val boosted = hotPieceBooster.apply(filtered.changes, hotPieces, guarded, finishedPieces::contains)
      val planned = deadlinePlanner.apply(boosted.changes, finishedPieces::contains)
      // Throttling runs two steps: demote protected non-Top pieces, then let backgroundLimiter
      // trim the list.
      var result: List<PiecePriorityChange> = if (isThrottled()) {
        planned.changes.map {
          if (protectedPieces.contains(it.piece) && it.priority != PiecePriority.Top) {
            PiecePriorityChange(it.piece, PiecePriority.Low)
          } else {
            it
          }
        }
      } else {
        planned.changes
      }
      if (isThrottled()) {
        result = backgroundLimiter.limit(result)
      }
      // Changes inside the deferred window are held back instead of applied
      val deferred = deferredPriorities
      if (deferred != null) {
        val outside = ArrayList<PiecePriorityChange>()
        for (change in result) {
          // With a window of 20..29, a High change to piece 25 is stored and marks deferred dirty,
          // while piece 40 goes through; an Ignore in the window is stored without marking dirty.
          val window = deferred.window.range()
          if (window.first <= change.piece && change.piece <= window.last) {
            deferred.priorities[change.piece] = change.priority
            if (change.priority != PiecePriority.Ignore) {
              deferred.dirty = true
            }
          } else {
            outside.add(change)
          }
        }
        result = outside
      }
      // While a segment release is fenced, changes to its pieces wait in the fence until it drops
      val fence = activeFence
      if (fence != null) {
        result = result.filterNot { fence.hold(it.piece, it.priority) }
      }
      val finalChanges = applyPriorityOverrides(result)
      val ignoredWithDeadline = finalChanges
        .filter { it.priority == PiecePriority.Ignore && deadlinePieces.contains(it.piece) }
        .map { it.piece }
      // Pieces dropped by any stage or set to Ignore while holding a deadline lose their deadline
      // once, unless pinned.
      val clearedDeadlines = (filtered.dropped + boosted.dropped + planned.dropped + ignoredWithDeadline)
        .distinct()
        .filter { !pinnedPieces.contains(it) }
      // Only pieces left at a non-Ignore priority count as wanted.
      wantedPieceTracker.update(finalChanges.filter { it.priority != PiecePriority.Ignore }.map { it.piece })
      for (piece in clearedDeadlines) {
        resetPieceDeadline(piece)
      }
      // All final changes go to the native handle in one prioritize_pieces_ex call as (piece,
      // priority byte) pairs, then the vector is freed.
      val vector = int_byte_pair_vector()
      for (change in finalChanges) {
        vector.add(int_byte_pair(change.piece, change.priority.level.toByte()))
      }
      handle.swig().prioritize_pieces_ex(vector)
      vector.delete()
      if (tracer != null) {
        // a registered tracer cannot be cast to a tracer of this build
        if (Tracing.current.get() != null) {
          throw ClassCastException()
        }
      }
      // Records the batch under the current priorityRevision, after the native call.
      priorityHistory.record(priorityRevision, finalChanges)
    }
  }

  // ---- moved from TorrentSession4.2.kt ----
/*
 * Streams one torrent file: each read position gets a planned byte window, which is published as
 * piece priorities and deadlines. The session also registers head/tail prefetch and runs an
 * ordered shutdown. Reads call publishReadWindow under windowLock, which checks the release latch
 * and the ticket, enforces the cache ceiling and budget, and borrows a loan. It then commits the
 * priorities and settles the loan. Close requests go through closeQueueLock, and closeNow flips
 * releaseLatch once, after which window publishing and range activation return early. Most fields
 * are @Volatile because reader threads, close and launched coroutines all touch them.
 */
/**
 * Serves as both the StreamSession and the SessionControl for one file index of the torrent
 * identified by infoHash.
 */
    /**
     * Consulted by publishReadWindow only while isBudgeted() is true; its ceiling minus
     * budgetUsed() caps the window size.
     */
    @Volatile
    var budget: BudgetAdjuster? = null

    @Volatile
    var windowBase: Long = 0L

    /**
     * Set true each time publishReadWindow returns -1, and cleared once a loan is granted and
     * publishing begins.
     */
    @Volatile
    var windowStalled: Boolean = false

    /**
     * Set only after registerPrefetch has applied head/tail priorities and deadlines, just before
     * refreshDeadlines runs.
     */
    @Volatile
    var prefetchRegistered: Boolean = false

    /**
     * Latches on the first published window for a Playback owner, so onPlaybackStarted runs at
     * most once.
     */
    @Volatile
    var playbackStarted: Boolean = false

    lateinit var requestTable: RequestTable

    /**
     * bytesUntilHandoff measures from the end of this range; while it is null no handoff distance
     * is reported.
     */
    @Volatile
    var lastReadRange: LongRange? = null

    @Volatile
    var storageHandle: StorageHandle? = null

    @Volatile
    var firstPieceSeen: Boolean = false

    var previousClose: CompletableJob? = null

    @Volatile
    var errorReported: Boolean = false

    /**
     * Released by releaseCache with poolPieces while nextEpisodeLock is held.
     */
    @Volatile
    var piecePool: PiecePool? = null

    var handedOff: Boolean = false

    var lastStatusAt: Long = 0L

    /**
     * Passed to windowPlanner.plan as the previous window, and replaced only after a window's
     * priorities and deadlines are applied.
     */
    @Volatile
    var publishedRange: PieceRange? = null

    @Volatile
    var readOrigin: Long = 0L

    var resumed: Boolean = false

    @Volatile
    var previousHeadTailPlan: HeadTailPlan? = null

    /**
     * Last read position whose piece lay in neither the head nor the tail range of headTailPlan.
     */
    @Volatile
    var lastOffPlanPosition: Long = 0L

    lateinit var h: app.background.TorrentHandle
    // The engine's store of open sessions, which a close leaves.
    val registry: SessionRegistry get() = engine.streams.store
    override val tracker: app.torrent2.PieceEpoch? = null
    lateinit var storageQuota: StorageQuota
    lateinit var readinessGate: ReadinessGate
    val listenerHub: ListenerHub? = null
    /** A session opened for a background download keeps what it downloaded (an offline copy). */
    val persistent: Boolean get() = openedAs == OwnerPurpose.Download
    val closeLock: Any = Any()
    /**
     * Held by requestClose so that reading previousClose and starting or queuing a close happen as
     * one step.
     */
    val closeQueueLock: Any = Any()
    /**
     * Completed with Failed when closeNow throws after it has claimed the release latch.
     */
    val closeResult: CompletableDeferred<CloseResult> = CompletableDeferred()
    @Volatile
    lateinit var headTailPlan: HeadTailPlan

    lateinit var windowPlanner: WindowPlanner
    lateinit var rangeCounter: RangeBitCounter
    val peerEvictor: PeerEvictor? = null
    lateinit var sizingPolicy: SizingPolicy

    lateinit var rangeRecorder: RangeRecorder
    /**
     * Held by releaseCache; checkNotUnderNextEpisodeLock rejects native calls made while the
     * current thread holds it.
     */
    val nextEpisodeLock: Any = Any()
    lateinit var fileLocator: FileLocator
    lateinit var prefixProber: PrefixProber
    lateinit var sourceBinding: SourceBinding
    val pieceContext: PieceContext? = null
    lateinit var summary: TorrentSummary
    lateinit var eventSink: EventSink
    @Volatile
    lateinit var engineState: EngineState

    val finishedLedger: FinishedLedger = FinishedLedger(Platform.current().currentTimeMillis())

    @Volatile
    var readaheadPieces: Int = 0

    /**
     * Incremented during close under commandLock together with lastCommand being set to "close".
     */
    val commandEpoch: AtomicLong = AtomicLong()
    val commandLock: Any = Any()

    @Volatile
    var lastCommand: String? = null

    // The trace registered with the process, read once (a close reports to it).
    val traceHook: Lazy<Any?> = lazy { tracing.Tracing.sink.get() }
    lateinit var alertSource: ae.i_2
    lateinit var statsHolder: Lazy<Any?>
    lateinit var prefixBuffer: PrefixBuffer
    /**
     * A ticket is honored by publishReadWindow only while it is still a member of this set.
     */
    val liveTickets: ConcurrentHashMap.KeySetView<ReadTicket, Boolean> = ConcurrentHashMap.newKeySet()
    /**
     * Ends true after close only when handOffCache produced a handoff; it is reset to false if
     * close throws.
     */
    val cacheHandedOff: AtomicBoolean = AtomicBoolean()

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
            val ceiling: Long? = requestTracker?.takeUnless { isRecording() }?.cache?.ceiling
            // A ceiling smaller than one piece cannot hold even the piece at position. For
            // example, a 4 MiB piece length with a 1 MiB ceiling yields -1.
            if (ceiling != null && ceiling < layout.pieceLength) {
                traceReadWindow("ceiling-below-piece", position, ceiling = ceiling)
                windowStalled = true
                return -1
            }
            val windowBytes = if (requestTracker != null) requestTracker.limits.windowBytes else config.defaultWindowBytes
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
            val window = windowPlanner.planReadAhead(
                layout,
                position,
                (position - readOrigin).coerceAtLeast(0L),
                protectedPieces,
                publishedRange,
                finishedPieces::isFinished,
                minOf(windowBytes, minOf(remainingBudget ?: windowBytes, windowBytes))
            )
            if (ceiling != null) {
                val cache = requestTracker!!.cache!!
                // totalBytes is read under the cache's own monitor.
                val total = checkNotNull(synchronized(cache) { cache.totalBytes() })
                // Only once the cache already exceeds its ceiling are the protected pieces and
                // window pieces summed as a set, each counted as a full piece. For example, five
                // distinct 4 MiB pieces give 20 MiB, which is refused against a 16 MiB ceiling.
                if (ceiling < total.toLong()) {
                    val pieces = protectedPieces + window.readAheadRange.pieces()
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
                val endPiece = window.readAheadRange.last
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
                    rangeRecorder.record(window.readAheadRange)
                }
                // Priorities are applied before deadlines are set for the window's pieces.
                applyPriorities("readWindow", window.priorities)
                for (deadline in window.deadlines) {
                    setPieceDeadline(deadline.piece, deadline.deadlineMs, null)
                }
                // Stored only after priorities and deadlines succeed; the next plan call reads it.
                publishedRange = window.readAheadRange
                if (target != null) {
                    recordWindow(ReadWindow(startPiece, window.readAheadRange.last, target, null))
                }
                if (!playbackStarted && purpose == OwnerPurpose.Playback) {
                    playbackStarted = true
                    onPlaybackStarted(window.readAheadRange)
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
                .maxOfOrNull { it.deadlineMs }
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
     * activateRange. Its frame is CheckAndCommitPieceContinuation.
     */
    suspend fun checkAndCommitPiece(range: PieceRange): Boolean {
        if (range.first < layout.firstPiece() || range.last > layout.lastPiece() || detached || !h.isValid()) {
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
            if (!releaseLatch.isReleased() && !detached && !stopped && h.isValid()) activateRange(range) else false
        }
    }

    private fun traceReadWindow(
        event: String,
        position: Long,
        window: app.cache3.AppRoute? = null,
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

    /** A persistent download keeps every read window and is not held to the cache ceiling. */
    fun isRecording(): Boolean = persistent && purpose == OwnerPurpose.Download

    /** The read window is capped by the budget while one is set and the session is not recording. */
    fun isBudgeted(): Boolean = budget != null && !isRecording()

    /** Bytes the finished pieces of this session hold against its budget. */
    fun budgetUsed(): Long = finishedPieces.completed.size.toLong() * layout.pieceLength

    /** Lends the read windows of publishReadWindow; each loan is settled there. */
    val loanPool = LoanPool()

    /** A loan for [window]'s read-ahead range, or LoanRefused once the session is closed. */
    fun requestLoan(window: app.cache3.AppRoute, target: Int?): Any {
        if (closed) return LoanRefused
        return GrantedLoan(GrantedLoan.Source(loanPool), loanPool.lend(window.readAheadRange))
    }

    /** The handle downloads in order while a read-ahead is set (more than zero pieces). */
    fun applyReadahead(pieces: Int) {
        if (!handle.isValid()) return
        if (pieces > 0) {
            handle.setFlags(TorrentFlags.SEQUENTIAL_DOWNLOAD)
        } else {
            handle.unsetFlags(TorrentFlags.SEQUENTIAL_DOWNLOAD)
        }
    }

    /** Keeps the last published window with its target; the prefix prober pins the next target on it. */
    fun recordWindow(window: ReadWindow) {
        prefixProber.lastWindow = window
    }

    /** The first window of a playback owner is out: logged once with its range. */
    fun onPlaybackStarted(range: PieceRange) {
        val msg = "Playback started: infoHash=$infoHash range=${range.first}..${range.last}"
        Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
    }

    /** "done" once the handle has the torrent's metadata, else "pending". */
    fun probeMetadata(): TaskStatus =
        TaskStatus(if (handle.isValid() && handle.status().hasMetadata()) "done" else "pending")

    /** The session's files are usable: storage was not lost and a disk session's cache directory is there. */
    fun verifyFiles(): Boolean = !storageLost && (storageMode != StorageMode.Disk || cacheDir.isDirectory)

    /** A range can be activated while the session is neither stopped, closed nor displaced. */
    fun canActivate(): Boolean = !stopped && !closed && !displaced

    /** Raises [range] to Top and publishes it as the current window. */
    fun activateRange(range: PieceRange): Boolean {
        prioritize(range, false)
        publishedRange = range
        return true
    }

    /** Drops the deadlines of pieces that finished since they were set. */
    fun refreshDeadlines() {
        for (piece in deadlinePieces.toList()) {
            if (finishedPieces.isFinished(piece)) {
                resetPieceDeadline(piece)
            }
        }
    }

    /** Ends the active read sequence: its entries go and the end is logged with [reason]. */
    fun endSequence(reason: String) {
        synchronized(sequence) {
            sequence.entries.clear()
            sequence.dirty = false
        }
        Platform.current().log(LogLevel.Info, "TorrentSession", "Sequence ended ($reason): infoHash=$infoHash", null)
    }

    /**
     * Hands the pooled pieces over to [tracker]'s next session instead of dropping them: the tracker
     * is marked dirty so it re-plans with them. Null when nothing is pooled.
     */
    fun handOffCache(tracker: RequestTracker, job: CompletableJob): Set<Int>? {
        val pieces = poolPieces().toSet()
        if (pieces.isEmpty() || job.isCompleted) return null
        tracker.dirty = true
        return pieces
    }

    /** Gives the pooled pieces of this session back to the pool. */
    fun dropPieces() {
        piecePool?.release("close", poolPieces())
    }

    /**
     * The closing work of closeNow: closes the native session (keeping peers and pieces when the
     * cache is kept), deletes the cache directory when asked and nothing is kept, and leaves 1 in
     * [closeState] on success, 2 otherwise.
     */
    suspend fun finishClose(deleteData: Boolean, force: Boolean, keepCache: Boolean, handoff: Set<Int>?, closeState: kotlin.jvm.internal.Ref.IntRef) {
        val closedOk = closeSession(keepCache || handoff != null, !keepCache, !force)
        if (deleteData && !keepCache && handoff == null) {
            cacheDir.deleteRecursively()
        }
        // What the cache keeps is written to the torrent's row (its bytes, played now), and the
        // torrent is no longer open in the cache unless a later session of it is.
        if (keepCache) sessionClose(cacheManager.session.getActivation(infoHash), cacheManager, cacheDir.path, true, null, infoHash)
        if (engine.streams.store.handles[infoHash] == null) cacheManager.session.deactivate(infoHash)
        closeState.element = if (closedOk) 1 else 2
    }

    /** Reports the close outcome [closeState] holds and completes the caller's job. */
    fun onCloseCompleted(closeState: kotlin.jvm.internal.Ref.IntRef, job: CompletableJob) {
        closeResult.complete(if (closeState.element == 1) CloseResult.Closed else CloseResult.Failed)
        job.complete()
    }

    /** A close that threw: the command is marked failed and logged. */
    fun abortClose() {
        synchronized(commandLock) {
            lastCommand = "close-failed"
        }
        Platform.current().log(LogLevel.Warn, "TorrentSession", "Close failed: infoHash=$infoHash", null)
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
        setProtectedPieces(headTailPlan.pieces())
        val deadlines = prefetchDeadlines(headTailPlan, layout, config.headPrefetch, config.tailPrefetch)
        val changes = deadlines.map { PriorityChange(it.piece, PiecePriority.Top) }
        applyPriorities("registerPrefetch", changes)
        for (deadline in deadlines) {
            setPieceDeadline(deadline.piece, deadline.deadlineMs, null)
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
            val target = PrefixProber.targetPiece(window.first, window.last, pieceLength, lastPiece, base)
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
            requestTracker?.cache?.releaseOwner(ownerId, null)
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
                if (latch.finished) {
                    false
                } else {
                    latch.finished = true
                    latch.lockCondition.signalAll()
                    true
                }
            }
        }
        if (!firstClose) {
            job.complete()
            return
        }
        // Seeks and deadline work still queued stop early from here on.
        closeSignal.closed.set(true)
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
            runCatching { peerEvictor?.release(false) }
            statusTicker?.stop()
            // The cache is kept when budgeted and not yet handed off. A non-persistent session
            // with a tracker otherwise hands its cache off, and drops its pieces when no handoff
            // results; persistent sessions keep them.
            val keepCache = isBudgeted() && !handedOff
            val tracker = requestTracker
            val handoff = if (tracker != null && !keepCache && !persistent) handOffCache(tracker, job) else null
            if (handoff == null && !persistent) {
                dropPieces()
            }
            // Each step on h is wrapped separately and rechecks h.m(), so one failure does not
            // skip the rest: resume data is saved first, then h.u, then pause.
            runCatching {
                if (handle.isValid()) {
                    saveResumeData("close")
                }
            }
            runCatching {
                if (handle.isValid()) {
                    handle.unsetFlags(org.libtorrent4j.TorrentFlags.AUTO_MANAGED)
                }
            }
            runCatching {
                if (handle.isValid()) {
                    handle.pause()
                }
            }
            cacheHandedOff.set(handoff != null)
            // The closing work runs in a coroutine; invokeOnCompletion passes the shared
            // closeState and job to onCloseCompleted whether that coroutine completes normally or
            // fails.
            val closeState = kotlin.jvm.internal.Ref.IntRef()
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

  // ---- moved from TorrentSession4.3.kt ----
/*
 * Runs one torrent's streaming session on a native libtorrent engine. It counts holders and closes
 * the session when the last one leaves, and it reshapes piece priorities by turning piece sets
 * into PieceRequest lists passed to submitRegionTask. releasePieces, applyBrakeZone and
 * zeroUndesiredPieces read wantedPieces, pieceTracker and the read window together, so they all
 * run under stateLock. Engine callbacks arrive through EngineListener and only update volatile
 * fields or atomic state. Reads are serialized by a coroutine Mutex.
 */
    @Volatile lateinit var peerSnapshot: PeerSnapshot
    var downloadBaseline: Long = 0L
    lateinit var lastSample: Pair<*, *>
    @Volatile var zeroPending: Boolean = false
    var uploadBaseline: Long = 0L
    var lastStatsMs: Long = 0L
    @Volatile var lastReadMs: Long = 0L
    @Volatile var closePending: Boolean = false
    lateinit var statsCollector: StatsCollector
    @Volatile var fillBuffer: FillBuffer? = null
    var lastFlushMs: Long = 0L
    @Volatile var piecesTrimmed: Boolean = false
    val memoryStorage: MemoryStorage? = null
    internal lateinit var torrent: TorrentEntry
    lateinit var scopes: SessionScopes
    lateinit var readTracker: ReadTracker
    val bufferListener: BufferListener? = null
    val bufferKey: BufferKey? = null
    lateinit var readScheduler: ReadScheduler
    // The pieces the handle has now (and has verified), as the reads check them.
    val pieceBitfield: PieceBitfield get() = readPieceState()
    val alertDiagnostics: AlertDiagnostics? = null
    @Volatile var currentHolder: HolderKind? = null
    val announcedPieces: HashSet<Int> = HashSet()
    val bufferLock: Any = Any()
    lateinit var startupState: StartupState
    lateinit var dispatchKey: ScopeKey
    /**
     * count, generation and pending are only touched while synchronized on this object.
     */
    lateinit var playbackHolds: PlaybackHolds
    lateinit var layoutCache: Lazy<*>
    lateinit var statsCache: Lazy<*>
    /**
     * Guarantees the priority confirmation is logged and acted on only once.
     */
    val prioritiesLogged: AtomicBoolean = AtomicBoolean()
    /**
     * Holds a single deferred refresh, so a newer deferred request replaces an older one.
     */
    val pendingRefresh: AtomicReference<PriorityRefresh?> = AtomicReference()

    /**
     * Playback holders also do reader bookkeeping; then every caller drops one holder and, if it
     * was the last, closes the session.
     */
    fun releaseHolder(force: Boolean, by: HolderKind) {
        if (by == HolderKind.Playback) {
            val holds = playbackHolds
            val resumePending = synchronized(holds) {
                // Only the drop to zero or below bumps generation and takes the pending flag.
                // Example: count 1 becomes 0, generation goes up by one, and pending is returned
                // and cleared, so the space is released once.
                if (--holds.count <= 0) {
                    holds.generation += 1L
                    val pending = holds.pending
                    holds.pending = false
                    pending
                } else {
                    false
                }
            }
            if (resumePending) {
                releaseDiskPace("holder")
            }
            val key = bufferKey
            if (key != null) {
                // onDrained is sent only when no reader is still active.
                val empty = synchronized(activeReaderSet) {
                    activeReaderSet.isEmpty()
                }
                if (empty) {
                    bufferListener?.onDrained(key, null)
                }
            }
        }
        val scope = scopes.scopeFor(dispatchKey)
        // Drop one holder: the last one moves the count to -1 (reported as 0);
        // a count already at -1 means the session was released before.
        val count = holders.count
        var left: Int
        // Compare-and-set loop. From 3 it stores 2. From 1 it stores -1 and reports 0, which leads
        // to a close. From -1 it stores nothing, because the session was already released.
        while (true) {
            val current = count.get()
            if (current == -1) {
                left = -1
                break
            }
            left = if (current <= 1) -1 else current - 1
            if (!count.compareAndSet(current, left)) {
                continue
            }
            if (left == -1) {
                left = 0
            }
            break
        }
        // Already released before this call: no second close.
        if (left == -1) {
            scope.unlock()
            return
        }
        // Other holders remain, so any pending close is cancelled and the session stays open.
        if (left > 0) {
            closePending = false
            scope.unlock()
            val message = "Holder released: infoHash=$infoHash left=$by holders=$left now=$currentHolder"
            Platform.current().log(LogLevel.Info, "TorrentSession", message, null)
            return
        }
        // Last holder: the close is forced if the caller asked for it or if more than one session
        // is counted.
        closeSession(scope, force || holders.sessions.get() > 1, true)
    }

    /**
     * Drops this owner's pool both in the native session and in the memory storage cache.
     */
    fun dropMemoryPool() {
        val owner = ownerId
        // Failures while dropping the native pool owner are ignored.
        runCatching {
            if (handle.isValid()) {
                val session = libTorrentSession.memoryPool
                val nativeHandle = handle.swig()
                val sessionPtr = session.acquireHandle()
                try {
                    libtorrent_ext.memoryPoolDropOwner(sessionPtr, nativeHandle, owner)
                } finally {
                    // Runs in finally, so it follows acquireHandle() even when the native drop throws.
                    session.unlockRead()
                }
            }
        }
        // Cache cleanup still runs when the native step failed, because runCatching absorbed the
        // error.
        val storage = memoryStorage
        storage?.cache?.dropOwner(owner)
        storage?.cache?.unregisterOwner(owner)
    }

    override fun onAlertsDropped() {
        // Logs only when diagnostics are configured.
        if (alertDiagnostics != null) {
            val message = "Alerts dropped: infoHash=$infoHash"
            Platform.current().log(LogLevel.Info, "TorrentSession", message, null)
        }
    }

    fun scheduleRefresh(force: Boolean, deferred: Boolean) {
        val refresh = PriorityRefresh(force, this)
        // A deferred refresh is only stored here, not run.
        if (deferred) {
            pendingRefresh.set(refresh)
            return
        }
        refresh.invoke()
    }

    /**
     * Removes pieces from wantedPieces and returns the unfinished ones to Default urgency.
     * Example: pieces {4,5} with 4 completed resets and requests only 5.
     */
    fun releasePieces(pieces: Set<Int>) {
        stateLock.withLock {
            wantedPieces = wantedPieces - pieces
            // An empty set skips the region task.
            if (pieces.isNotEmpty()) {
                val unfinished = pieces.filterNot(pieceBitfield::havePiece).toSet()
                for (piece in unfinished) {
                    resetPieceDeadline(piece)
                }
                val requests = unfinished.map { PieceRequest(it, PieceUrgency.Default) }
                submitRegionTask("releasePieces", requests)
                deadlinePieces.removeAll(unfinished)
            }
        }
    }

    /**
     * Returns how many pieces were marked. Example: range 10..14, 10 finished, wanted {11}, window
     * holding 12: requests go to 13 and 14, and the result is 2.
     */
    fun applyBrakeZone(urgency: PieceUrgency, flag: Boolean): Int {
        stateLock.withLock {
            val first = pieceRange.first
            val last = pieceRange.last
            // An inverted range throws IllegalArgumentException before any request is built.
            require(first <= last) { "PieceRange: first=$first > last=$last" }
            val protectedPieces = wantedPieces
            // Captured once, so every filter step sees the same window.
            val window = readWindow
            // Unfinished pieces of the range that are neither protected nor in the read window.
            val pieces = (first..last).asSequence()
                .filterNot(pieceTracker::isFinished)
                .filterNot(protectedPieces::contains)
                .filterNot { window != null && window.contains(it) }
                .toList()
            val requests = pieces.map { PieceRequest(it, urgency) }
            submitRegionTask("brakeZone", requests, flag)
            return pieces.size
        }
    }

    override fun onForceRelease() {
        val scope = scopes.scopeFor(dispatchKey)
        val counters = holders
        // Setting -1 directly means a later releaseHolder returns without closing a second time.
        counters.count.set(-1)
        closeSession(scope, counters.sessions.get() > 1, true)
    }

    /**
     * The close releaseHolder and onForceRelease end in: the suspending close runs on closeScope
     * and releases the handle (a forced close keeps no peers), and the dispatch scope taken for
     * the holder step is unlocked once that close is launched.
     */
    fun closeSession(scope: ReentrantLock, force: Boolean, graceful: Boolean) {
        try {
            closeScope.launch { closeSession(!force, true, graceful) }
        } finally {
            scope.unlock()
        }
    }

    /**
     * Keeps every index except those with IGNORE priority that readPieceState does not contain;
     * any exception gives null, never a partial set.
     */
    fun wantedIndices(): Set<Int>? =
        runCatching {
            val state = readPieceState()
            val priorities = handle.piecePriorities()
            val result = HashSet<Int>()
            for (index in priorities.indices) {
                if (!state.contains(index) && priorities[index] == org.libtorrent4j.Priority.IGNORE) {
                    continue
                }
                result.add(index)
            }
            result
        }.getOrNull()

    /**
     * The mutex allows one read at a time, and NonCancellable lets serviceRead finish even if the
     * caller is cancelled while holding the lock.
     */
    /** Trims a memory session to its file: every piece beyond the file's span is ignored, once. */
    fun ignorePiecesBeyond(pieceCount: Int) {
        ignoreOutsideFile(pieceCount)
        piecesTrimmed = true
    }

    suspend fun runLocked(request: ReadRequest): Long =
        mutex.withLock {
            withContext(NonCancellable) {
                serviceRead(request)
            }
        }

    /**
     * Serves one read: waits until the pieces under the request's bytes are ready, then gives the
     * bytes readable from its offset (-1 when the offset lies outside the file). The request is
     * kept as lastRequest.
     */
    suspend fun serviceRead(request: ReadRequest): Long {
        lastRequest = request
        val layout = pieceLayout
        if (request.offset < 0L || request.offset >= layout.endOffset) return -1L
        val lastByte = minOf(request.offset + maxOf(request.length, 1L), layout.endOffset) - 1L
        readGuarded(PieceRange(layout.pieceAt(request.offset), layout.pieceAt(lastByte)), null)
        return readableBytesFrom(request.offset)
    }

    fun zeroUndesiredPieces() {
        stateLock.withLock {
            // Does nothing until the file selection has been applied.
            if (fileSelection.applied) {
                // Trimming happens only when config enables it, storage is Memory and
                // piecesTrimmed is not yet set.
                if (config.trimMemoryPieces && storageMode == StorageMode.Memory && !piecesTrimmed) {
                    ignorePiecesBeyond(handle.torrentFile().numPieces())
                }
                val first = pieceRange.first
                val last = pieceRange.last
                require(first <= last) { "PieceRange: first=$first > last=$last" }
                // Unfinished pieces in the range that are not wanted get Ignore urgency.
                val requests = (first..last).asSequence()
                    .filterNot(pieceTracker::isFinished)
                    .filterNot { it in wantedPieces }
                    .map { PieceRequest(it, PieceUrgency.Ignore) }
                    .toList()
                submitRegionTask("zeroUndesired", requests)
            }
        }
    }

    override fun onTorrentFinished() {
        // Swaps in a copied status, so readers of the volatile field see the whole update at once.
        sessionStatus = sessionStatus.copy(finished = true)
        completionEvents.value.trySend(Unit)
    }

    override fun onBufferFinishing() {
        // bufferLock keeps fillBuffer from being swapped while its state changes.
        synchronized(bufferLock) {
            val buffer = fillBuffer
            if (buffer != null) {
                val state = buffer.state
                // Move Filling to Finishing; stop once the state is no longer Filling.
                while (!state.compareAndSet(FillState.Filling, FillState.Finishing) && state.get() == FillState.Filling) {
                }
            }
        }
    }

    fun confirmFilePriorities(source: String) {
        // The flag is set on every call, but logging, the engine post and zeroing happen only on
        // the first.
        startupState.prioritiesConfirmed = true
        if (prioritiesLogged.compareAndSet(false, true)) {
            val elapsedMs = Platform.current().currentTimeMillis() - createdAtMs
            val message = "File priorities confirmed: infoHash=$infoHash afterMs=$elapsedMs by=$source"
            Platform.current().log(LogLevel.Info, "TorrentSession", message, null)
            if (source == "engine") {
                postLog("file-priority-engine")
            }
            // Zeroing that was postponed until priorities were confirmed runs now.
            if (zeroPending) {
                zeroUndesiredPieces()
            }
        }
    }

  // ---- moved from TorrentSession4.4.kt ----
/*
 * Implements a torrent session whose shown logic frees the on-disk payload of a cached segment
 * while the torrent stays active. releaseSegment takes a fence (a RequestTable) under stateLock,
 * writes a journal entry, syncs the payload and drops the segment from segmentIndex. It then
 * submits a release request through disk.releaseRequests and awaits the alert result with a
 * timeout. stateLock guards activeFence, segmentIndex and piece priorities, and the steps after
 * each suspension recheck that the fence is still current. Once the fence exists, every exit
 * clears it and restores its saved priorities and held pieces unless the session has closed.
 */
    /**
     * Copied into each release fence, together with mode, when releaseSegment creates the fence.
     */
    @Volatile var generation: Long = 0L
    @Volatile var closed2: Boolean = false
    /**
     * Fence of the release in progress; assigned under stateLock when releaseSegment creates it
     * and set back to null in its finally block.
     */
    var activeFence: RequestTable? = null
    /**
     * The owner of this torrent's segment storage as the disk session maps the handle now (the
     * session's `owner` is its SessionOwner); releaseSegment takes it once and gives up as soon as
     * the handle maps to another.
     */
    internal val storageOwner: SegmentOwner? get() = disk.ownerLookup?.invoke(handle)
    @Volatile lateinit var pieceWindow: PieceWindow
    var lastPunchMs: Long = 0L
    var lastReleaseMs: Long = 0L
    @Volatile lateinit var closed5: PieceAvailability
    var pendingFlush: PendingFlush? = null
    @Volatile var statusListener: StatusListener? = null
    var lastSyncMs: Long = 0L
    @Volatile var brakeThresholdMs: Long = 0L
    var statusMessage: String? = null
    @Volatile var activePieces3: Set<Int>? = null
    @Volatile var reclaimedBytes: Long = 0L
    @Volatile var lastReclaimMs: Long = 0L

    // Releases a segment's payload from disk and returns the number of bytes freed (0 on failure).
    internal suspend fun releaseSegment(segment: SegmentReleaseCell): Long {
        // Throws IllegalStateException before any work if the session has no owner; this sits
        // outside the try, so no failure is reported.
        val segmentOwner = checkNotNull(storageOwner)
        val journalKey = segmentOwner.store.journalKey
        val payload = File(cacheDir, segment.label)
        // Taken before anything changes so the bytes freed can be computed by difference later; a
        // null size here forces the final result to 0.
        val sizeBefore = diskCache.getFileSizeOnDisk(payload)
        // an empty payload has nothing to release
        if (sizeBefore == 0L) return 0L
        // All preconditions are checked in one stateLock section: running, gate unfinished, not
        // displaced, still mapped to this exact owner, and no piece of the segment pinned.
        // Returning here skips the finally block, since no fence exists yet.
        val fence = stateLock.withLock {
            if (!isRunning() || controlGate.isFinished || displaced) return 0L
            if (disk.ownerLookup?.invoke(handle) !== segmentOwner) return 0L
            if (segment.span.any { isPinned(it) }) return 0L
            RequestTable(segment, generation, mode).also { activeFence = it }
        }
        try {
            segmentOwner.payload.checkOpen()
            val path = payload.toPath()
            // a payload that exists must be a plain file, never a link or directory
            if (!Files.notExists(path, LinkOption.NOFOLLOW_LINKS)
                && !Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)
            ) {
                reportReleaseFailure(segment, "payload path")
                return 0L
            }
            // The journal entry is written before anything is removed, so a journal failure stops
            // the release with nothing changed on disk.
            if (!cacheManager.writeJournal(segment.label, journalKey)) {
                reportReleaseFailure(segment, "journal")
                return 0L
            }
            val releasable = stateLock.withLock {
                // The fence may have been replaced while the journal was written, so currency and
                // per-piece releasability are rechecked under the lock.
                isFenceCurrent(fence) && segment.span.all { canReleasePiece(it, false) }
            }
            if (!releasable) return fallbackRelease(segment, false)
            pieceTracker.markReleased(segment.span.toSet())
            // A timeout yields null and a failed sync yields false; the check below treats both as
            // failure.
            val synced = withTimeoutOrNull(config.releaseTimeoutMs) {
                segmentOwner.payload.sync(segment)
            }
            if (synced != true) {
                reportReleaseFailure(segment, "sync")
                return 0L
            }
            val fenceReleased = try {
                stateLock.withLock {
                    if (isFenceCurrent(fence)) {
                        segmentIndex.release(segment.label)
                        true
                    } else {
                        false
                    }
                }
            } catch (e: IOException) {
                reportReleaseFailure(segment, "close", error = e)
                return 0L
            }
            if (!fenceReleased) return fallbackRelease(segment, false)
            // At most two submissions are made; the second happens only when the first returns a
            // transient error code, after a one-second pause.
            for (attempt in 0 until 2) {
                val request = stateLock.withLock {
                    if (!isFenceCurrent(fence)) {
                        null
                    } else {
                        // Payload state and path are rechecked right before each submission
                        // because a retry follows a suspension; a non-regular path throws here and
                        // is reported by the IOException handler as payload I/O.
                        segmentOwner.payload.checkOpen()
                        val payloadPath = payload.toPath()
                        if (!Files.notExists(payloadPath, LinkOption.NOFOLLOW_LINKS)
                            && !Files.isRegularFile(payloadPath, LinkOption.NOFOLLOW_LINKS)
                        ) {
                            throw IOException("Segment payload is not a regular file")
                        }
                        disk.releaseRequests.submit(handle, segment)
                    }
                } ?: return fallbackRelease(segment, false)
                val outcome = try {
                    withTimeoutOrNull(config.releaseTimeoutMs) { request.await() }
                } finally {
                    // Removes the pending entry only while it still maps to this request, whether
                    // the await finished, timed out or threw.
                    disk.releaseRequests.pending.remove(request.id, request)
                }
                if (outcome == null) {
                    reportReleaseFailure(segment, "timeout")
                    return 0L
                }
                // The owner is compared by identity again because it can change during the await.
                if (disk.ownerLookup?.invoke(handle) !== segmentOwner) {
                    reportReleaseFailure(segment, "owner")
                    return 0L
                }
                when (outcome.result()) {
                    segment_released_alert.result_t.removed -> {
                        val sizeAfter = diskCache.getFileSizeOnDisk(payload)
                        fallbackRelease(segment, true)
                        // Example: 8,388,608 bytes before and 0 after gives 8,388,608 freed; a
                        // closed session or an unknown size gives 0, and a payload that grew is
                        // clamped to 0 below.
                        val freed = if (closed || sizeBefore == null || sizeAfter == null) 0L else sizeBefore - sizeAfter
                        return if (freed < 0L) 0L else freed
                    }
                    segment_released_alert.result_t.absent -> {
                        // An absent result is accepted only if the file truly no longer exists;
                        // otherwise it is reported with the alert's error code.
                        if (!Files.notExists(payload.toPath(), LinkOption.NOFOLLOW_LINKS)) {
                            reportReleaseFailure(segment, "absent", outcome.errorCode)
                            return 0L
                        }
                        return fallbackRelease(segment, true)
                    }
                    // A busy result goes to fallbackRelease with false, the same path taken when
                    // the fence is no longer current.
                    segment_released_alert.result_t.busy -> return fallbackRelease(segment, false)
                    else -> {
                        // only the first attempt waits and retries on a transient error
                        if (attempt == 0 && isTransientError(outcome.errorCode)) {
                            delay(1000L)
                            continue
                        }
                        reportReleaseFailure(segment, "unlink", outcome.errorCode)
                        return 0L
                    }
                }
            }
            return 0L
        } catch (e: IOException) {
            reportReleaseFailure(segment, "payload I/O", error = e)
            return 0L
        } catch (e: RuntimeException) {
            reportReleaseFailure(segment, "submission", error = e)
            return 0L
        } finally {
            // drop the fence and put back the piece priorities it held
            stateLock.withLock {
                activeFence = null
                // This block runs on every exit from the try, including early returns and handled
                // exceptions; restoring is skipped once the session is closed or the gate has
                // finished.
                if (!closed && !controlGate.isFinished) {
                    segmentIndex.restore(segment.label)
                    val changes = fence.savedPriorities().map { (index, priority) ->
                        PiecePriorityChange(index, priority)
                    }
                    applyPriorities("segmentFenceRestore", changes)
                    fence.heldPieces().forEach { resumePiece(it) }
                }
            }
        }
    }

    /** A piece may leave the disk when it is finished and not pinned; protected pieces only when [force]d. */
    fun canReleasePiece(piece: Int, force: Boolean): Boolean =
        finishedPieces.isFinished(piece) && !isPinned(piece) && (force || piece !in protectedPieces)

    /**
     * Settles a segment release that freed nothing itself: when the payload is gone ([removed]) its
     * pieces count as released; otherwise the segment stays for a later pass. Gives 0 bytes.
     */
    private fun fallbackRelease(segment: SegmentReleaseCell, removed: Boolean): Long {
        if (removed) {
            pieceTracker.markReleased(segment.span.toSet())
        } else {
            val msg = "Segment release deferred: infoHash=$infoHash segment=${segment.label}"
            Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
        }
        lastReleaseMs = Platform.current().currentTimeMillis()
        return 0L
    }

    /** EINTR, EAGAIN and EBUSY pass with a retry; any other code (or none) does not. */
    private fun isTransientError(code: Any?): Boolean {
        val value = when (code) {
            is Number -> code.toInt()
            is org.libtorrent4j.ErrorCode -> code.value
            else -> return false
        }
        return value == 4 || value == 11 || value == 16
    }

    /** A piece a release fence held goes back to download: its old deadline is dropped and it is wanted again. */
    fun resumePiece(piece: Int) {
        resetPieceDeadline(piece)
        prioritize(PieceRange(piece, piece), false)
    }

  // ---- moved from TorrentSession4.5.kt ----
/*
 * Serves one file of a torrent as a stream source and decides how far ahead of playback it may
 * download and write to disk. The file's piece range and the completion tracker give the
 * contiguous downloaded end. Budget planning turns disk limits into a byte budget, and
 * fetchInOrder spends that budget on pending requests in deadline order. Disk pacing state lives
 * in the shared diskPace object and is only changed while holding its lock. Closing and displacing
 * work through volatile flags: confirmFile checks them before starting work, and displace waits on
 * readLock for a read that is still running.
 */
/**
 * Holds its collaborators as constructor properties and answers both as a stream source and as a
 * session listener.
 */
    var primed: Boolean = false

    @Volatile
    var readWindow: PieceWindow? = null

    @Volatile
    var prefetchWindow: PrefetchWindow = PrefetchWindow { if (this::headTailPlan.isInitialized) headTailPlan else null }

    @Volatile
    var seeding: Boolean = false

    @Volatile
    var cancelled: Boolean = false

    var pumpJob: Job? = null

    @Volatile
    var lastReadPosition: Long = 0L

    var lastPaceCheckAt: Long = 0L
    var logged: Boolean = false

    @Volatile
    var paceBlock: PaceBlock? = null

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
    @Volatile
    var selectedFiles: Set<Int> = emptySet()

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
        var piece = range.first
        while (piece <= range.last && completion.isFinished(piece)) piece++
        if (piece > range.last) {
            return fileLength
        }
        return pieceLayout.pieceOffset(piece).coerceIn(0L, fileLength)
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

    // Gives the request's piece a deadline now, so the engine fetches it next; the bytes it asks
    // for, 0 for a piece already finished or one the region task gives up.
    fun refreshDeadline(request: PieceRequest): Long {
        if (request.urgency == PieceUrgency.Ignore || finishedPieces.isFinished(request.piece)) {
            return 0L
        }
        setPieceDeadline(request.piece, 0, null)
        return pieceLayout.pieceLength.toLong()
    }

    override suspend fun diskUsage(): DiskUsage {
        val usedBytes = diskCache.measureDirectorySize(cacheDir.absolutePath)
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
        val freeBytes = StorageSpaceCalculator.usableSpaceOf(cacheDir)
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
        val usedBytes = diskCache.measureDirectorySize(cacheDir.absolutePath)
        val freeBytes = StorageSpaceCalculator.usableSpaceOf(cacheDir)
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
        val budget = BudgetPlanner.plan(pieceLayout, fromOffset, allowance)
        // A budget of zero or less, or a cancelled session, returns current usage without
        // fetching.
        if (budget.bytes <= 0L || cancelled) {
            return ReserveResult(usedBytes)
        }
        val pending = deadlines.snapshot(Long.MAX_VALUE, 0L).first
        fetchInOrder(pending, budget.bytes)
        // Usage is measured again so the result reflects what the fetches wrote.
        return ReserveResult(diskCache.measureDirectorySize(cacheDir.absolutePath))
    }

    // The file is confirmed once every piece of its range has finished.
    fun checkFile(request: FileRequest): Boolean {
        for (piece in pieceRange.first..pieceRange.last) {
            if (!completion.isFinished(piece)) {
                return false
            }
        }
        return true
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
        requestClose(job, true, false)
        // Waits for a read that still holds the lock to finish.
        val lock = readLock
        lock.lock()
        lock.unlock()
    }

  // ---- moved from TorrentSession4.6.kt ----
/*
 * Wraps a native torrent handle for one streaming or download session, keeping piece priorities,
 * piece deadlines, cache room and a read window in step with the reader. Most changes to piece
 * state run under `lock`, and some also take `handleGuard.mutex`, `deadlineLock` or the monitors
 * of the deadline map, bookkeeper and tracker, in that nesting order. Prefetch raises missing
 * pieces to top priority and then gives them deadlines. Forgetting a piece drops its priority and
 * clears its deadline and bookkeeping, while restoring a piece puts its earlier priority back.
 * Room is made by planning against the cache limit and then reserving bytes in the cache store.
 */
    @Volatile var pendingRequest: app.player.PendingRequest? = null
    @Volatile var resetCount: Long = 0L
    var windowAge: Long = 0L
    @Volatile var idle: Boolean = false
    @Volatile var watchJob: kotlinx.coroutines.Job? = null
    var downloadRange: PieceRange? = null
    var deadlineTracker: DeadlineTracker? = null
    @Volatile var activeSpan: kotlin.ranges.LongRange? = null
    @Volatile var finished: Boolean = false
    var lastTick: Long = 0L
    @Volatile var downloadedBytes: Long = 0L
    var priorityPlan: PriorityPlan? = null
    @Volatile var uploadedBytes: Long = 0L
    @Volatile var bufferStatus: BufferStatus? = null
    var lastResumeSave: Long = 0L
    @Volatile var wantedRange: PieceRange? = null
    var savePath: String? = null
    lateinit var resumeSaver: ResumeSaver
    val downloadDir: File? = null
    lateinit var handleSettings: HandleSettings
    lateinit var callback: Function1<*, *>
    lateinit var onConfirmed: () -> Unit
    lateinit var progressCallback: Function1<*, *>
    lateinit var stateCallback: Function1<*, *>
    lateinit var closeCallback: Function1<*, *>
    val asyncPlanning: Boolean = false
    val deadlineMetrics: DeadlineMetrics? = null
    @Volatile lateinit var pieceState: PieceState
    val availablePieces: ConcurrentHashMap.KeySetView<Int, Boolean> = ConcurrentHashMap.newKeySet()
    lateinit var deadlineMap: DeadlineMap
    lateinit var overrides: PolicyOverrides
    lateinit var closeGate: CloseGate
    val lock: ReentrantLock = ReentrantLock()
    lateinit var handleGuard: HandleGuard
    lateinit var releaseLog: ReleaseLog
    lateinit var counters: SessionCounters
    lateinit var eventQueue: EventQueue
    lateinit var windowController: WindowController
    lateinit var pieceBookkeeper: PieceBookkeeper
    lateinit var lazyState: Lazy<*>
    lateinit var reconnect: ReconnectState
    lateinit var initialLease: PieceLease
    lateinit var progressTracker: app.player.ProgressTracker
    lateinit var logThrottle: LogThrottle
    lateinit var speed: SpeedMeter
    @Volatile lateinit var selectedPieces: Set<Int>
    lateinit var lazyHandles: Lazy<*>
    lateinit var resetStats: ResetStats
    @Volatile var lastRoomAt: Long = 0L
    /**
     * Always returns 0L, whether or not the journal is confirmed; a failure is only reported
     * through reportSegmentReleaseFailure. onConfirmed runs only when the journal is confirmed and
     * notify is true. Throws IllegalStateException when pieceTracker is null.
     */
    internal suspend fun confirmJournal(cell: SegmentReleaseCell, notify: Boolean): Long {
        val tracker = checkNotNull(pieceTracker)
        val key = tracker.entry.key
        val name = cell.label
        val confirmed = cacheStore.isJournalConfirmed(name, key, notify)
        if (!confirmed) {
            reportSegmentReleaseFailure(SegmentCell(SegmentCell.Payload(cell.label)), "journal confirmation")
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
                // that isPieceReady rejects or past the last piece.
                val usable: (Int) -> Boolean = ::isPieceReady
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
                        ((lease.owner as LeaseScope).registry as LeaseRegistry).release(lease.token, false)
                    }
                    throw e
                }
                if (lease != null) {
                    ((lease.owner as LeaseScope).registry as LeaseRegistry).release(lease.token, true)
                }
            }
        }
    }

    // A session downloading its file for offline viewing wants every piece, available or not.
    fun isFullDownload(): Boolean = purpose == OwnerPurpose.Download

    // Leases on pieces being raised; isPieceReserved counts a piece under a lease not yet settled.
    val pieceLeases = LeaseRegistry()

    // A lease over the pieces, or null when there is nothing to lease.
    fun acquireLease(pieces: List<Int>): PieceLease? {
        if (pieces.isEmpty()) {
            return null
        }
        return PieceLease(LeaseScope(pieceLeases), pieceLeases.acquire(pieces))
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

    // The priority a native piece priority level stands for, so forgetPiece can put it back; a
    // level between the named ones (2, 3, 5, 6) counts as Default.
    fun findPriorityById(id: Byte): app.cache3.BucketKind =
        app.cache3.BucketKind.entries.firstOrNull { it.priority == id.toInt() } ?: app.cache3.BucketKind.Default

    // Only a piece of this session's file can have its earlier priority put back.
    fun canRestore(piece: Int): Boolean = piece >= pieceLayout.firstPiece() && piece <= pieceLayout.lastPiece()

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
                    val nativeHandle = handle.swig()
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
                            finishedPieces.removeVerified(piece)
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
            if (ref.isValid() && ref.swig().need_save_resume_data()) {
                resumeSaver.requestSave(handle, reason, source.spec)
            }
        }
    }

    override suspend fun awaitReady() {
        // Returns at once when ready is already true; otherwise it suspends until the flow emits
        // true.
        readyState.first { it }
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
        handle.swig().reset_piece_deadline(piece)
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
        val reads = readHints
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

    override val active: Boolean get() {
        // A state value of -1 counts as inactive even while the close gate is still open.
        return !closeGate.isClosed() && holders.active.get() != -1
    }

    // The read position updateWindow compares with the window's centre: the piece holding the
    // middle of the byte range first..second.
    fun positionOf(first: Long, second: Long): Long =
        pieceLayout.pieceAt(first + (second - first) / 2).toLong()

    // Puts a moved window in place; updateWindow hands over a copy with only the centre changed.
    fun applyWindow(window: WindowController.Window) {
        windowController.window = window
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

  // ---- moved from TorrentSession4.7.kt ----
/*
 * Runs one torrent file's streaming session. It decides which pieces must stay, moves the release
 * edge behind playback, frees cache when the budget runs over, logs tracker state once when the
 * swarm dies, and admits or refuses memory-backed show requests for other files. State is shared
 * across threads through volatile fields and a few locks: windowLock serializes behind-edge moves,
 * showLock serializes show handling, and behindEdge's own monitor guards its value. reconcileCache
 * sets behindPieces before it calls updateBehindEdge, so each edge move uses the fresh count. The
 * final figures end up in cacheStatus.
 */
/**
 * Acts both as the session object and as the piece listener. It receives piece reads and idle
 * callbacks and passes piece-priority changes on through applyPieceChanges.
 */
    @Volatile
    var stallMonitor: StallMonitor? = null

    @Volatile
    var listener: SessionListener? = null

    /**
     * Any piece inside this range counts as needed in isPieceNeeded.
     */
    var pinnedRange: PieceRange? = null

    @Volatile
    var pendingDelivery: PendingDelivery? = null

    @Volatile
    var cacheStatus: CacheFigures? = null

    @Volatile
    var swarmDeadReported: Boolean = false

    @Volatile
    var accepting: Boolean = false

    @Volatile
    var activeShow: MemoryShow? = null

    /**
     * Key of the last refusal that was logged, formed as reason, file index and owner. It
     * suppresses repeated log lines for the same refusal.
     */
    var lastRefusal: String? = null

    @Volatile
    var prioritiesApplied: Boolean = false

    @Volatile
    var connectedPeers: Int = 0

    @Volatile
    var lastRequest: ReadRequest? = null

    @Volatile
    var finishing: Boolean = false

    @Volatile
    var retention: Retention? = null

    val windowLock = ReentrantLock()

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
                        v1Hash?.fails()?.toInt() ?: -1,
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

    // A piece is reserved while a lease taken to raise it is not settled.
    fun isPieceReserved(piece: Int): Boolean = pieceLeases.covers(piece)

    // The pieces held for readers (pieceHolds), taken under the holds lock; they must stay.
    fun pieceGuard(): PieceGuard {
        val holds = pieceHolds
        return PieceGuard(synchronized(holds.lock) { holds.holds.keys.toSet() })
    }

    // A finished piece nothing needs any more may be dropped from disk.
    fun segmentReleasablePiece(piece: Int): Boolean = finishedPieces.isFinished(piece) && !isPieceNeeded(piece)

    // Drops the candidates in order until [bytes] are freed; the bytes freed, one piece length for
    // each piece the forget let go.
    fun releasePieces(pieces: List<Int>, bytes: Long): Long {
        var freed = 0L
        for (piece in pieces) {
            if (freed >= bytes) {
                break
            }
            if (forgetPiece(piece, false)) {
                freed += pieceLayout.pieceLength.toLong()
            }
        }
        return freed
    }

    // Blocks (16 KiB) still in flight: every block of each piece with an outstanding deadline that
    // has not finished.
    fun pendingBlocks(): Long {
        val blocksPerPiece = maxOf(1L, pieceLayout.pieceLength.toLong() / 16384L)
        return outstandingDeadlines.count { !finishedPieces.isFinished(it) } * blocksPerPiece
    }

    // The cache limits reconcileCache worked out; a change is logged once.
    @Volatile var hardLimitBytes: Long = -1L
    @Volatile var budgetTotalBytes: Long = -1L

    fun updateThresholds(hard: Long, total: Long) {
        hardLimitBytes = hard
        budgetTotalBytes = total
        logThrottled(hard, "Cache thresholds: hard=$hard total=$total")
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
     * The priority changes of a behind-edge move within [range]: moving forward, the unfinished
     * pieces left behind (not protected) stop downloading; moving back, the pieces the edge gives
     * up again go back to Default. A first placement (previous < 0) starts from the range's first
     * piece.
     */
    fun behindEdgeChanges(
        range: PieceRange,
        previous: Int,
        edge: Int,
        isFinished: (Int) -> Boolean,
        protectedPieces: Set<Int>,
    ): List<PiecePriorityChange> {
        val from = if (previous < 0) range.first else previous
        return if (edge >= from) {
            (from until edge).filter { it >= range.first && it <= range.last && it !in protectedPieces && !isFinished(it) }
                .map { PiecePriorityChange(it, PiecePriority.Ignore) }
        } else {
            (edge until from).filter { it >= range.first && it <= range.last && !isFinished(it) }
                .map { PiecePriorityChange(it, PiecePriority.Default) }
        }
    }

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
                    applyPriorities("readWindow", pieces)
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
                    playPiece, fileRange, retention, { !segmentReleasablePiece(it) },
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
                            anchor, fileRange, retention, { !segmentReleasablePiece(it) },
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
        cacheStatus = CacheFigures(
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
        if (mode != OwnerPurpose.Playback && !displaced && !controlGate.isFinished) {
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
        applyPriorities(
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
                if (!detached && !controlGate.isFinished && !displaced) {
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
                val headBytes = config.headBudgetBytes.coerceIn(1L, target.length)
                val head = PieceRange(target.firstPiece(), target.pieceAt(headBytes - 1L))
                val tailBytes = config.tailBytes.coerceIn(1L, target.length)
                // The tail runs from the piece holding byte size - tailBytes to the last piece.
                // The plan's tail may be null, and then the show gets an empty tail list.
                val tail = HeadTailPlan.of(head, PieceRange(target.pieceAt(target.length - tailBytes), target.lastPiece()), target).tail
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

  // ---- moved from TorrentSession4.8.kt ----
/*
 * Runs the streaming session for one torrent file over a native libtorrent handle. It turns seeks
 * into a planned piece window with readahead and measures cache headroom from the native memory
 * pool. It decides which owner purpose controls the handle, and it passes per-piece deadlines to
 * libtorrent while recording them in a deadline book and an optional monitor. Most changes run
 * under stateLock and stop early once closeSignal is closed or the session is released. Waiting
 * work (throttled seeks, foreground wakes, observer callbacks) is launched on the supplied scope,
 * while the shared piece sets link seek planning, deadline setting and readiness checks.
 */
/**
 * Every collaborator is passed in. The class keeps only the mutable fields below, and most of them
 * are volatile because they are read from launched coroutines without taking stateLock.
 */
  @Volatile var observer: ProtectedPiecesObserver? = null
  @Volatile var downloadRateBps: Long = 0L
  @Volatile var firstFrameSeen: Boolean = false
  // Null means no caller has set a priority yet, as distinct from an explicit false.
  @Volatile var lowPriority: Boolean? = null
  @Volatile var stallReported: Boolean = false
  @Volatile var prefetchPlan: PrefetchPlan? = null
  // When non-null, setPieceDeadline stores deadlines for pieces inside this batch's window here
  // and makes no native call.
  var deadlineBatch: DeadlineBatch? = null
  @Volatile var bufferedRange: LongRange? = null
  // This offset is replayed by requestPurpose when playback takes over while seekPending is set.
  var pendingSeekOffset: Long = 0L
  var lastSeekAtMs: Long = 0L
  @Volatile var lastProgressMs: Long = 0L
  var supervisor: kotlinx.coroutines.Job? = null
  var transferLog: TransferLog? = null
  @Volatile var lastStallMs: Long = 0L
  @Volatile var cacheBudget: CacheBudget? = null
  @Volatile var poolPersistEnabled: Boolean = false
  var openedAtMs: Long = 0L
  @Volatile var lastWindow: PieceSpan? = null
  @Volatile var seekPending: Boolean = false
  @Volatile var downloadRequested: Boolean = false
  @Volatile lateinit var requiredPieces: Set<Int>
  @Volatile lateinit var openState: OpenCounter
  @Volatile var lastWakeReason: String? = null
  // Declared as Any, but setPieceDeadline reads it as a Set, so it must hold one.
  @Volatile lateinit var urgentPieces: Any
  // Declared as Any, but persistPoolPieces iterates it as Iterable<Int>, so it must hold one.
  @Volatile lateinit var extraPersistPieces: Any

  // Counts the set bits of the three pool bitfields in one native snapshot, then reads the counter
  // slots for cached (0 plus 1), write (3) and reserved (6) bytes. Ready bytes are the budget
  // pieces already held times the piece length; for example, 3 ready pieces of 262144 bytes give
  // 786432.
  fun cacheUsage(budget: CacheBudget, have: PieceSet): CacheUsage {
    val snapshot = libTorrentSession.memoryPool.snapshot(handle)
    var poolPieces = 0
    for (pool in snapshot.bitmaps.take(3)) {
      // Tests every bit one at a time, so the cost grows with the bitfield size.
      poolPieces += (0 until pool.size()).count { pool.get_bit(it) }
    }
    val counters = snapshot.retired
    val cachedBytes = counters[0] + counters[1]
    val writeBytes = counters[3]
    val reservedBytes = counters[6]
    val readyPieces = budget.pieces.count { have.contains(it) }
    val readyBytes = readyPieces.toLong() * geometry.pieceSize
    return CacheUsage(cachedBytes, writeBytes, poolPieces, reservedBytes, readyBytes)
  }

  // Leases the pieces a seek's window raises from the session's piece pool; null without a pool.
  fun reservePieces(pieces: List<Int>): PieceLease? {
    val pool = piecePool ?: return null
    return PieceLease(LeaseOwner(pool), pool.reserve(pieces))
  }

  // The read position follows the seek target; a jump makes the pending request stale.
  fun updatePlayhead(target: Long, jump: Boolean) {
    lastReadPosition = target
    if (jump) {
      pendingRequest = null
    }
  }

  // A seek's window: the pieces from the target's piece through the readahead end are raised to
  // Top and the target's piece is asked for at once. The window is kept as the last one applied.
  fun applyWindow(target: Long, hint: ReadaheadState.Hint?, startPiece: Int, endPiece: Int?) {
    val last = endPiece ?: startPiece
    lastWindow = PieceSpan(startPiece, last)
    val changes = (startPiece..last).filterNot(finishedPieces::isFinished)
      .map { PiecePriorityChange(it, PiecePriority.Top) }
    applyPriorities("seekWindow", changes)
    if (!finishedPieces.isFinished(startPiece)) {
      setPieceDeadline(startPiece, 0, null)
    }
  }

  override fun seekTo(offset: Long) {
    // fileLength must be positive, because with zero the range 0..-1 is empty and coerceIn throws.
    val clamped = offset.coerceIn(0L, fileLength - 1L)
    // The throttle decides from the current time and the clamped offset, and returns one of three
    // outcomes: seek now, retry later or drop.
    val decision = stateLock.withLock {
      seekThrottle.decide(System.currentTimeMillis(), clamped)
    }
    when (decision) {
      is SeekNow -> {
        val target = decision.offset
        stateLock.withLock {
          // This return leaves seekTo itself, since withLock is inline, and it skips all planning
          // for a closed or released session.
          if (closeSignal.isClosed() || released) return
          val key = cacheKey
          if (key != null) {
            cacheLimiter?.touch(key, null)
          }
          // The cache budget applies only when the target lies before the current buffered end.
          // Otherwise windowEnd stays null and readahead is not capped by the window.
          val budget = cacheBudget?.takeIf { target < playbackStats.current().bufferedEnd }
          // Last piece of the planned window, used to cap the readahead below.
          val windowEnd: Int? = if (budget == null) {
            null
          } else {
            val have = havePieces
            val window = windowPlanner.planReadAhead(
              layout,
              target,
              0L,
              protectedPieces,
              null,
              finishedPieces::isFinished,
              checkNotNull(adjuster).stats.rateLimit,
            ).readAheadRange
            // Counts pieces in the window's second segment that are neither finished nor already
            // held. That count sizes the byte demand passed to budget.update.
            val missing = window.pieces().count {
              !finishedPieces.isFinished(it) && !have.contains(it)
            }
            val snapshot = libTorrentSession.memoryPool.snapshot(handle)
            var poolPieces = 0
            for (pool in snapshot.bitmaps.take(3)) {
              poolPieces += (0 until pool.size()).count { pool.get_bit(it) }
            }
            val counters = snapshot.retired
            // Takes the largest of three measures as bytes in use. For example, counters 0 and 1
            // summing to 10 MB, counter 3 at 4 MB and 50 pool pieces of 1 MB give 50 MB.
            val used = max(counters[0] + counters[1], max(counters[3], poolPieces.toLong() * geometry.pieceSize))
            val limit = adjuster.limits.maxBytes() ?: 0L
            // If maxBytes is null, the limit is 0, so headroom turns negative and available is
            // floored to 0.
            val headroom = limit - used - counters[6]
            val limits = adjuster.limits
            val hardCap = synchronized(limits) { limits.hardCap }
            // Worked example: limit 200, used 50 and reserved 10 give headroom 140. hardCap 300
            // with max(counter 4, counter 5) at 100 gives 190. available is min(140, 190), which
            // is 140.
            val available = min(headroom, hardCap - max(counters[4], counters[5]) - counters[6]).coerceAtLeast(0L)
            val pieceLength = geometry.pieceSize.toLong()
            budget.update(have, missing * pieceLength, available, pieceLength)
            window.last
          }
          poolLease?.moveTo(geometry.pieceAt(target))
          // The pool lease and the playhead both follow the target piece, and the jump check uses
          // that piece, the time and the offset.
          updatePlayhead(target, jumpDetector.isJump(geometry.pieceAt(target), System.currentTimeMillis(), target))
          val hint = readahead.hint
          val startPiece = geometry.pieceAt(target)
          if (isStreaming()) {
            // In streaming mode, only the start piece is queued for prefetch, as a one-piece span.
            prefetchQueue.submit(PieceSpan(startPiece, startPiece))
          }
          // The readahead end comes from the download rate. When a stall detector and a hint
          // exist, it is clamped to the hint's maxPiece but never below startPiece, and then to
          // the planned window end. Example: start 40, computed 60, hint 55 and window 50 give 50.
          val endPiece: Int? = if (readahead.enabled) {
            val rate = downloadRateBps
            val pieceLength = geometry.pieceSize
            val pieceCount = pieceCount
            val cap = if (stallDetector != null && hint != null) hint.maxPiece else null
            var end = ReadaheadState.windowEnd(startPiece, startPiece, pieceLength, pieceCount, rate)
            if (cap != null) {
              end = max(startPiece, min(cap, end))
            }
            if (windowEnd != null) min(end, windowEnd) else end
          } else {
            null
          }
          // Reserves startPiece through the readahead end, or startPiece alone. The lease is
          // released with false if applyWindow throws and with true on success, so it is never
          // left held.
          val lease = reservePieces((startPiece..(endPiece ?: startPiece)).toList())
          try {
            applyWindow(target, hint, startPiece, endPiece)
          } catch (e: Throwable) {
            if (lease != null) {
              ((lease.owner as LeaseOwner).pool as PiecePool).release(lease.token as Binding, false)
            }
            throw e
          }
          if (lease != null) {
            ((lease.owner as LeaseOwner).pool as PiecePool).release(lease.token as Binding, true)
          }
        }
      }
      is SeekLater -> {
        scope.launch {
          delay(decision.retryAfterMs)
          // Re-enters seekTo after the delay, so the throttle judges the offset again and may
          // postpone it again.
          seekTo(decision.offset)
        }
      }
      // A dropped seek is ignored silently, with no state change and no log.
      SeekDropped -> Unit
    }
  }

  override fun noteRebuffer() {
    val stats = playbackStats
    // Locks the stats object so the count and the flag change together for other readers that lock
    // it.
    synchronized(stats) {
      stats.rebufferCount += 1L
      stats.rebuffered = true
    }
  }

  // The pieces a gated download raised are put back to Default when playback takes the handle;
  // playback raises its own window.
  fun clearDownloadPriorities() {
    val range = downloadRange ?: return
    val changes = (range.first..range.last).filterNot(finishedPieces::isFinished)
      .map { PiecePriorityChange(it, PiecePriority.Default) }
    applyPriorities("clearDownloadPriorities", changes)
  }

  // Playback runs at the stream's own priority, with readahead.
  fun applyPlaybackSettings() {
    lowPriority = false
    readahead.enabled = true
  }

  // A seek that waited for playback to take over is run now.
  fun replaySeek(offset: Long) {
    seekPending = false
    seekTo(offset)
  }

  // Playback took over: the stall watch counts from now.
  fun onPlaybackStarted() {
    lastProgressMs = System.currentTimeMillis()
    val message = "Playback started: infoHash=$infoHash offset=$pendingSeekOffset"
    Platform.current().log(LogLevel.Info, "TorrentSession", message, null)
  }

  fun requestPurpose(requested: OwnerPurpose) {
    if (requested == OwnerPurpose.Download) {
      // Once set, downloadRequested is never cleared anywhere in this class.
      downloadRequested = true
    }
    val current = purpose
    // Playback wins over everything; two different non-playback owners collapse to Download.
    val resolved = if (current != OwnerPurpose.Playback && requested != OwnerPurpose.Playback) {
      // Example: current Download and requested Preparation resolve to Download, and if either
      // side is Playback the result is Playback.
      if (current == requested) current else OwnerPurpose.Download
    } else {
      OwnerPurpose.Playback
    }
    // Logged whenever the two purposes differ, even when the resolved purpose stays the same.
    if (current != requested) {
      val message = "TWO_OWNERS: infoHash=$infoHash current=$current requested=$requested now=$resolved"
      Platform.current().log(LogLevel.Warn, "TorrentSession", message, null)
    }
    // Entering playback clears stallReported so a new stall can be reported.
    if (resolved == OwnerPurpose.Playback && current != OwnerPurpose.Playback) {
      stallReported = false
    }
    purpose = resolved
    // A gated session moving from Download to Playback clears download priorities, applies
    // playback settings and starts the deferred job. Starting a Job that has already started has
    // no effect.
    if (gatedStart && current == OwnerPurpose.Download && purpose == OwnerPurpose.Playback) {
      clearDownloadPriorities()
      applyPlaybackSettings()
      deferredStartJob.start()
    }
    if (resolved == OwnerPurpose.Playback && current != OwnerPurpose.Playback && seekPending) {
      replaySeek(pendingSeekOffset)
    }
    val effective = purpose
    // Readahead is on only for Playback and Preparation.
    readahead.enabled = effective == OwnerPurpose.Playback || effective == OwnerPurpose.Preparation
    val binding = purposeBinding
    val bound = purpose
    // Non-playback owners switch a sequential handle back to default mode. Any failure there is
    // swallowed by runCatching.
    if (bound != OwnerPurpose.Playback) {
      val target = (binding.value as HandleRef).handle
      runCatching {
        if (target.isSequential()) {
          target.setMode(HandleMode.Default)
        }
      }
    }
    if (resolved == OwnerPurpose.Playback && current != OwnerPurpose.Playback) {
      // Runs last, after the purpose, readahead flag and handle mode are all updated.
      onPlaybackStarted()
    }
  }

  // Active means not paused and, for gated sessions only, allowed by the startAllowed callback.
  fun isRunning(): Boolean = !paused && (!gatedStart || startAllowed())

  override fun setLowPriority(enabled: Boolean) {
    lowPriority = enabled
  }

  fun releaseDiskPace(reason: String) {
    val pacer = diskPacer
    synchronized(pacer) {
      pacer.release()
    }
    val message = "Disk pace: released infoHash=$infoHash reason=$reason"
    Platform.current().log(LogLevel.Info, "TorrentSession", message, null)
  }

  // Skipped entirely when the session is closed, released or paused.
  fun setPieceDeadline(piece: Int, deadlineMs: Int, requestId: Long?) {
    stateLock.withLock {
      if (closeSignal.isClosed() || released || paused) return
      val batch = deadlineBatch
      if (batch != null) {
        val range = batch.window.toRange()
        if (piece in range) {
          batch.dirty = true
          batch.deadlines[piece] = deadlineMs
          return
        }
      }
      // The deadline goes ahead unless the session is streaming and the piece is queued for
      // prefetch while being neither protected nor urgent. Such pieces are left to the prefetch
      // queue and nothing is recorded.
      if (!isStreaming() || !prefetchQueue.isQueued(piece) || protectedPieces.contains(piece) ||
        (urgentPieces as Set<*>).contains(piece)
      ) {
        requestLog.record(PieceEvent.deadline(piece))
        val paceState = diskPaceState
        val finished = finishedPieces.isFinished(piece)
        // The first unfinished deadline after arming releases the disk pacer.
        val firstDeadline = synchronized(paceState) {
          if (!finished) {
            paceState.pieces.add(piece)
            paceState.deadlineCount += 1L
            val armed = paceState.armed
            paceState.armed = false
            armed
          } else {
            false
          }
        }
        if (firstDeadline) {
          releaseDiskPace("deadline piece=$piece")
        }
        // Finished state is checked again under deadlineLock because the piece may have completed
        // after the disk-pace check above.
        synchronized(deadlineLock) {
          val done = finishedPieces.isFinished(piece)
          if (done) {
            onPieceAlreadyFinished(piece)
          } else {
            val book = deadlineBook
            synchronized(book) {
              // The sequence rises by one for each recorded deadline. Entries are keyed by piece,
              // so a repeated deadline replaces the older entry with a newer sequence.
              val sequence = ++book.sequence
              (book.entries as LinkedHashMap<Int, DeadlineEntry>)[piece] = DeadlineEntry(sequence, requestId)
            }
            outstandingDeadlines.add(piece)
          }
          if (!done) {
            handle.swig().set_piece_deadline(piece, deadlineMs)
          }
          val monitor = deadlineMonitor
          if (monitor != null) {
            if (outstandingDeadlines.contains(piece) && !done) {
              // The due time is the current time plus the deadline, so 1000 plus 500 gives 1500.
              val dueAt = Platform.current().currentTimeMillis() + deadlineMs
              monitor.pending[piece] = DeadlineRecord(deadlineMs, dueAt)
            }
            // Metrics hook for "torrent.deadline": a registered sink cannot be used here.
            if (MetricsHub.registry.get() != null) {
              throw ClassCastException()
            }
          }
        }
        // The piece is added even when it was already finished.
        deadlinePieces.add(piece)
        return
      }
    }
  }

  // A deadline for a piece that has already finished has nothing left to wait for: any earlier
  // record of it is dropped. Runs under deadlineLock.
  fun onPieceAlreadyFinished(piece: Int) {
    outstandingDeadlines.remove(piece)
    deadlineMonitor?.pending?.remove(piece)
  }

  // Back in the foreground the planned prefetch pieces get their deadlines again, unless a later
  // wake has already taken over.
  suspend fun handleForegroundWake(generation: Long) {
    if (generation != foregroundGeneration.get()) return
    val plan = prefetchPlan ?: return
    for (piece in plan.pieces) {
      if (!finishedPieces.isFinished(piece)) {
        setPieceDeadline(piece, 0, null)
      }
    }
  }

  override fun onForeground() {
    // The background flags are cleared before the plan check, so they reset even when no prefetch
    // plan exists.
    stallDetector?.inBackground = false
    playbackWatchdog?.inBackground = false
    if (prefetchPlan == null) return
    lastWakeReason = "foreground"
    // Each wake takes a new value from the shared counter, so a later wake can be told apart from
    // an earlier one.
    val generation = foregroundGeneration.incrementAndGet()
    scope.launch {
      handleForegroundWake(generation)
    }
  }

  // Any exception gives null rather than an empty list, so callers can tell a failure from a
  // torrent with no peers.
  fun peers(): List<PeerSnapshot>? = runCatching {
    val vector = peer_info_vector()
    try {
      handle.swig().get_peer_info(vector)
      val size = vector.size
      val list = ArrayList<PeerSnapshot>(size)
      for (index in 0 until size) {
        val info = vector.get(index)
        list.add(PeerSnapshot.from(info))
      }
      list
    } finally {
      // Frees the native vector even when reading peer info throws.
      vector.delete()
    }
  }.getOrNull()

  // Whether an observer of the protected pieces is registered.
  fun hasObservers(): Boolean = observer != null

  fun setProtectedPieces(pieces: Set<Int>) {
    // Assigned first so that the persist call and observers see the new set.
    protectedPieces = pieces
    if (poolPersistEnabled) {
      persistPoolPieces(pieces)
    }
    if (hasObservers()) {
      val current = observer
      if (current != null) {
        // Notifies the captured observer asynchronously on the scope, so the callback never runs
        // inside this call.
        scope.launch {
          current.onProtectedPiecesChanged(this@TorrentSession)
        }
      }
    }
  }

  override fun downloadedBytes(): Long? {
    // Null when there is no adjuster. Otherwise it returns payload plus protocol bytes.
    val current = adjuster ?: return null
    val stats = current.stats
    return stats.payloadBytes + stats.protocolBytes
  }

  // A finished piece whose data was released from the cache can no longer be read.
  fun isPieceDirty(piece: Int): Boolean = finishedPieces.isReleased(piece)

  // A piece is ready only when it is finished and not marked dirty.
  override fun isPieceReady(piece: Int): Boolean = finishedPieces.isFinished(piece) && !isPieceDirty(piece)

  fun persistPoolPieces(pieces: Set<Int>) {
    val planned = prefetchPlan?.pieces
    // Persists the union of the given pieces, the planned prefetch pieces and the extra pieces.
    // Duplicates collapse because the union is a set.
    val all = pieces + (planned ?: emptySet()) + (extraPersistPieces as Iterable<Int>)
    runCatching {
      val nativeSession = libTorrentSession.memoryPool
      val target = handle
      val file = fileIndex
      val pieceArray = all.sorted().toIntArray()
      val swigHandle = target.swig()
      // The native pointer is acquired and always released in finally around the persist call.
      val pointer = nativeSession.acquireHandle()
      try {
        libtorrent_ext.memoryPoolSetPersist(pointer, swigHandle, file, pieceArray)
      } finally {
        nativeSession.unlockRead()
      }
    }.exceptionOrNull()?.let { error ->
      val message = "Pool persist failed: $error infoHash=$infoHash"
      Platform.current().log(LogLevel.Warn, "TorrentSession", message, null)
    }
  }

  // ---- moved from TorrentSession4.9.kt ----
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
/**
 * The session acts both as a TorrentSession and as a TorrentListener, and lock is the monitor
 * nextRequest synchronizes on.
 */
    lateinit var retained: Pair<*, *>

    @Volatile
    var packCompleted: Boolean? = null

    @Volatile
    var filePriorityChanged: Boolean = false

    @Volatile
    lateinit var updatedInfo: TorrentInfo

    @Volatile
    lateinit var pendingWork: WorkHandle

    lateinit var link: SessionLink

    /**
     * When true, the required and extra pieces are left out of the ledger write, so only the held
     * pieces are recorded.
     */
    @Volatile
    var ignorePieces: Boolean = false

    @Volatile
    var exitPosition: Long = 0L

    @Volatile
    var extraPieces: Set<Int> = emptySet()

    @Volatile
    var memoryPoolPieces: Set<Int> = emptySet()

    // The pieces held in the memory pool, as a call: releaseCache, a withdrawn show and the cache
    // job detach schedules read them when they run.
    fun poolPieces(): Set<Int> = memoryPoolPieces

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
        confirmFilePriorities("alert")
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
            LedgerEntry(fileIndex, headTailPlan.head.last, exitPosition, completed)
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

    // Ready once the session's ready flow says so (awaitReady waits for the same).
    fun isReady2(): Boolean = readyState.value

    override fun nextRequest(): PieceRequest? {
        return synchronized(lock) {
            // Under the lock, no request is taken unless the session is ready, open, not suspended
            // and not preparing.
            if (isReady2() && isOpen() && !suspended && !isPreparing()) {
                rateLimiter.take(SessionCallback(this, 0))
            } else {
                null
            }
        }
    }

    fun detach(silent: Boolean) {
        // Every step below must run on the torrent thread.
        TorrentThread.assertCurrent()
        engine.handleRegistry.remove(handle)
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
        persistPoolPieces(memoryPoolPieces)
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
            job.start(store.listener, deadline)
            store.job = job
        }
    }

    // True when every piece of the range is tracked, not pinned, present in the sidecar and not filtered.
    fun isRangeReady(range: PieceRange): Boolean {
        val filter = readPieceState()
        val present = PieceBitmap.predicate(getSidecarBytes())
        // The loop returns false at the first piece that fails a test; an empty range yields true.
        for (number in range.pieces()) {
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

  // ---- written for the merge: members no piece defines ----
  // Where two pieces gave one name to two different things, the second one is kept here under
  // its own name: the reader set 4.3 synchronizes on, the readiness flow 4.6 waits on and the
  // status value 4.3 copies.
  val activeReaderSet = LinkedHashSet<Any>()
  lateinit var readyState: StateFlow<Boolean>
  // 4.3's status is a SessionStatus value swapped whole on each change, not .2's status flow.
  @Volatile var sessionStatus: SessionStatus = SessionStatus.Active
  // The contract's read cursor (a byte offset); .2's ReadCursor object, which nothing reads by
  // this name, is readCursor now. No piece sets this one.
  override val cursor: Long? = null

  // The storage mode as a call, the form .10 and SyncContinuation use.
  fun storageMode(): StorageMode = storageMode

  // The status loop skips memory release and resume saves once the session is stopping; the
  // init block sets up the flag as an AtomicBoolean.
  fun isStopping(): Boolean = stopping.get()

  // Open until close has set the closed flag; the preparation hand-over checks it with displaced.
  fun isOpen(): Boolean = !closed

  // releaseSegment's fence is current while it is still the one in activeFence: a later release
  // replaces it and the finally block clears it.
  fun isFenceCurrent(fence: RequestTable): Boolean = activeFence === fence

  // awaitBytes and the tail demand surface a session failure instead of a result: the failure the
  // init block sets up as an AtomicReference is rethrown once something has stored one.
  fun checkNotFailed() {
    failure.get()?.let { throw it }
  }

  // releaseSegment gives up with 0 bytes after each of these; the step that failed, the alert's
  // error code and the exception go to the log.
  private fun reportReleaseFailure(segment: SegmentReleaseCell, step: String, errorCode: Any? = null, error: Throwable? = null) {
    val message = "Segment release failed: infoHash=$infoHash segment=$segment step=$step code=$errorCode"
    Platform.current().log(LogLevel.Warn, "TorrentSession", message, error)
  }

  // The stats loop start2 launches on the session scope: .6's memory stats, status log and update
  // loops are started by nothing else, so they run here side by side until the scope is cancelled.
  suspend fun runStatsLoop() {
    coroutineScope {
      launch { runMemoryStatsLoop() }
      launch { logSessionStatus() }
      launch { runUpdateLoop() }
    }
  }

  // The contract's wait (WaitForPieceContinuation keeps only the offset across its suspension):
  // suspends until the file is available up to that offset.
  override suspend fun waitForPiece(piece: Long) {
    awaitBytes(piece)
  }

  // awaitStarted's wait: until the startup has signalled the start, or at most timeoutMs when one
  // is given (a wait that times out returns as well; the callers check the state afterwards).
  suspend fun awaitStart(timeoutMs: Long?) {
    if (timeoutMs == null) {
      startedSignal.await()
    } else {
      withTimeoutOrNull(timeoutMs) { startedSignal.await() }
    }
  }

  // One Info line for a step of the session's life (open, file priorities sent by the engine or
  // confirmed by an alert).
  fun postLog(event: String) {
    Platform.current().log(LogLevel.Info, "TorrentSession", "Session $event: infoHash=$infoHash", null)
  }

  // The loops' failures are logged as warnings under the session's tag, with its info hash.
  fun logWarning(session: TorrentSession, message: String) {
    Platform.current().log(LogLevel.Warn, "TorrentSession", "$message infoHash=${session.infoHash}", null)
  }

  // ---- the contract (app.torrent2.TorrentSession, TorrentListener, tracking.PieceTracker) ----
  // Members the session handle forwards to and the engine's listener calls, which no piece
  // defines under the contract's name; each is joined to the session member that does the work.

  override val totalBytes: Long
    get() = totalSize

  // The file's bytes the session serves in all: the player's data source takes it as the file's
  // length, and a download counts as complete once its downloaded bytes reach it.
  override val remaining: Long
    get() = length

  override val isStopped: Boolean
    get() = closed

  // A new reader over this file on each read, as the session handle builds one; it has no byte
  // gate and nothing to report when it closes.
  override val pieceChannel: app.torrent2.PieceChannel
    get() = TorrentInputStream(this, app.tvdetails.TorrentReader(controlGate), null) {}

  override val header: FileLayout
    get() = fileLayout

  // The offset of the first byte the session still waits for.
  override val blockCursor: Long?
    get() = firstPendingOffset()

  override val hasName: Boolean
    get() = torrentName.isNotEmpty()

  // The latest next-episode request the player announced for this session.
  @Volatile var nextEpisodeRequest: app.torrent2.NextEpisodeRequest? = null

  override fun addListener(listener: app.torrent2.NextEpisodeRequest) {
    nextEpisodeRequest = listener
  }

  override fun getOptions(): SessionOptions = options

  // The request queue sizes the handle announces; the next request plan reads them.
  @Volatile var queueSizes: app.cache3.QueueSizes? = null

  override fun announceTo(queues: app.cache3.QueueSizes) {
    queueSizes = queues
  }

  override fun checkHealth() {
    ensureStorageAvailable()
  }

  // The contract's suspend form (TorrentSession.java, and the frame SendRequestsContinuation):
  // the range's pieces are raised before the call returns.
  override suspend fun sendRequests(range: PieceRange) {
    ensureRange(range)
  }

  // A stream session has no download placement of its own; the download service keeps those.
  override fun getSchedule(): app.storage2.TorrentPlacement? = null

  // Checks every piece of this file, strictly.
  override fun verify() {
    scope.launch { verifyStorage(PieceRange(fileLayout.firstPiece, fileLayout.lastPiece), true) }
  }

  // A stream session serves no download transfer.
  override fun getEventSink(): app.download.TransferSession? = null

  override fun flushState() {
    scope.launch { persist() }
  }

  override fun getCursors(): app.torrent2.ReadPositions? = pieceSource.preparationPositions()

  // Moves the read window to first..last and the read position to offset.
  override fun setRange(first: Long, last: Long, offset: Long) {
    updateWindow(first, last)
    seekTo(offset)
  }

  // A stream session is not keyed to a download source.
  override fun getConfig(): app.download.DownloadSourceKey? = null

  override suspend fun fetchPiece() {
    awaitTailDemand()
  }

  override fun hasPiece(index: Int): Boolean = isPieceReady(index)

  override fun getName(): String = name

  // The player's buffer sample, kept with the time it was taken for the buffer log.
  @Volatile var playerSample: app.torrent2.PlayerSample? = null

  override fun setListener(sample: app.torrent2.PlayerSample) {
    playerSample = sample
    lastPlayerSample = Clock.elapsedRealtime()
  }

  // The range is given back: its pieces are released from the session's hold.
  override suspend fun removePeer(range: PieceRange) {
    releasePieces((range.first..range.last).toSet())
  }

  override fun clearCache() {
    releaseCache("clear")
  }

  override fun pauseTransfers() {
    setPaused(true)
  }

  override fun resumeTransfers() {
    setPaused(false)
    resumeIfPaused()
  }

  override fun setName(reason: String) {
    recordEvent(reason)
  }

  override fun setLimits(downloadLimit: Long, uploadLimit: Long, connectionLimit: Long) {
    handle.setDownloadLimit(downloadLimit.toInt())
    handle.setUploadLimit(uploadLimit.toInt())
  }

  // The media index estimate as the contract reads it; one that is not ready is Unavailable.
  override fun getMetadata(): app.cache3.ReadResult =
    estimateIndex() as? app.cache3.ReadResult ?: app.cache3.Unavailable()

  override fun setPaused(paused: Boolean) {
    isPaused = paused
    if (paused) handle.pause() else handle.resume()
  }

  override suspend fun requestPiece() {
    awaitReady()
  }

  override fun onMetadataReceived() {
    scope.launch { saveMetadataQuietly() }
  }

  override fun onHashFailed(piece: Int) {
    synchronized(failedPieces) { failedPieces.add(piece) }
  }

  override fun onLogMessage(source: String, level: String, message: String) {
    Platform.current().log(LogLevel.Info, "TorrentSession", "$source $level: $message infoHash=$infoHash", null)
  }

  override fun onRemoved() {
    onClosed()
  }

  // A disk failure the engine reports for this torrent is kept for the status poll to log.
  override fun onPieceRequest(failure: DiskFailure) {
    diskFailure = failure
  }

  override fun onBlockAlert(alert: org.libtorrent4j.alerts.PeerAlert<*>) {
    lastActivity = Clock.elapsedRealtime()
  }

  override fun onSeedingChanged(seeding: Boolean) {
    if (seeding) onTorrentFinished()
  }

  override fun onProgress(progress: Int) {
    lastActivityAt = Clock.elapsedRealtime()
  }

  // An error the engine heard for this torrent is kept as the session's pending error.
  override fun onAlert(error: TorrentErrorHeard) {
    pendingError.set(error)
  }

  override fun isTracked(piece: Int): Boolean = requestedPieces.contains(piece)

  override fun markReleased(pieces: Set<Int>) {
    releasePieces(pieces)
  }

  // ---- added for the session's callbacks (SessionCallback) ----
  // The piece the reader is waiting on right now; -1 while none is. SessionCallback case 7 checks pieces against it.
  @Volatile var waitingPiece: Int = -1
  // How many piece flushes have completed; SessionCallback case 8 counts one per flush.
  val flushCount = MutableStateFlow(0L)

  // ---- added for the merged lambda classes (TorrentFunctionRef, SessionStateLambda and the *Roles files) ----
  // Whether the piece is wanted now, for callers outside the class (ReceiverInvoker kinds 2-3,
  // TorrentFunctionRef cases 10 and 25); the check itself is isPieceWanted3.
  fun isPieceWanted(piece: Int): Boolean = isPieceWanted3(piece)
  // The engine session that holds this torrent's memory storage (TorrentFunctionRef cases 8 and 13,
  // PiecePriorities, the retired-bytes measure).
  val diskLock: LibTorrentSession get() = disk
  // The file of the torrent being played, as the playback snapshot names its owner.
  val actualFileIndex: Int get() = fileIndex
  // Where playback reads now, in bytes into the file (ControlCoroutine starts its walk there).
  val playbackOffset: Long get() = readPosition
  // Guards the protected selection while ControlCoroutine extends it.
  val schedulerLock = ReentrantLock()

  // Whether the current cache plan takes in the piece; a piece it takes in is never forgotten
  // (TorrentFunctionRef cases 13 and 14).
  fun includesPiece(piece: Int): Boolean = ::cacheTarget.isInitialized && piece in cacheTarget.pieceIndices()
  val include: (Int) -> Boolean = ::includesPiece

  // A piece playback can use: downloaded and checked (TorrentFunctionRef cases 24 and 27).
  fun usablePiece(piece: Int): Boolean = completion.isFinished(piece)

  // The pieces a shrunk cache plan dropped (TorrentFunctionRef case 16): their deadlines go and,
  // unless protected, they are no longer fetched.
  fun lockFiles(dropped: Set<Int>) {
    for (piece in dropped) resetPieceDeadline(piece)
    val released = dropped.filterNot(protectedPieces::contains).map { PiecePriorityChange(it, PiecePriority.Ignore) }
    if (released.isNotEmpty()) applyPriorities("dropFromPlan", released)
  }

  // The pieces reads are going through now; TorrentFunctionRef case 13 never forgets one of them
  // while controlGate is closed.
  val burner: Set<Int>? get() = readingPieces

  // Told the pieces the memory pool let go of (TorrentFunctionRef case 13), for whoever follows
  // the forgetting; a slow listener misses the oldest lists rather than blocking the forget.
  val alertSink = kotlinx.coroutines.flow.MutableSharedFlow<List<Int>>(extraBufferCapacity = 64, onBufferOverflow = kotlinx.coroutines.channels.BufferOverflow.DROP_OLDEST)

  // Where the reads stand (PieceSource): the playhead, and as cursors the playhead with the offsets
  // the waiting reads want, each once.
  override fun preparationPositions(): app.torrent2.ReadPositions {
    val cursors = ArrayList<Long>()
    cursors.add(readPosition)
    for (read in waitingReads) if (read.offset !in cursors) cursors.add(read.offset)
    return app.torrent2.ReadPositions(readPosition, cursors)
  }

  // The status the session published last (ReceiverInvoker2 kinds 4, 5 and 11 hand it out).
  fun currentStatus() = statusFlow.value

  // The snapshot epoch: a seek moves it, so areas measured across a seek are not published.
  fun playbackSnapshotEpoch(): Long = seekEpoch

  // The pieces the session has, as ControlCoroutine's seed for extending the selection.
  fun computeControlSeed(): PieceSet {
    val have = HashSet<Int>()
    for (piece in pieceLayout.firstPieceIndex()..pieceLayout.lastPieceIndex()) {
      if (completion.isFinished(piece)) have.add(piece)
    }
    return PieceSet(have)
  }

  // Bytes ready ahead of [cursor]: from it to the end of the run of finished pieces it starts in,
  // at most to the end of the file; 0 when its own piece is missing.
  fun finishedRunAheadBytes(cursor: Long): Long {
    var piece = pieceLayout.pieceIndexAt(cursor)
    val last = pieceLayout.lastPieceIndex()
    while (piece <= last && completion.isFinished(piece)) piece++
    val end = if (piece > last) pieceLayout.fileLengthBytes else pieceLayout.pieceStartInFile(piece).coerceAtMost(pieceLayout.fileLengthBytes)
    return (end - cursor).coerceAtLeast(0L)
  }

  // ---- added for the cache files (TorrentCache, CacheLease) ----
  // The last "result reason" pair releaseClaim logged; a repeated pair is not logged again.
  @Volatile var lastClaimLog: String? = null
  // The holder registry as the session's close guard: its active count goes to -1 once closing
  // starts (close, and ValueTransform's orphan shutdown).
  internal val closeGuard: HolderRegistry get() = holders
  // The stop plan the last stop point planned off the caller's thread (TorrentTask) came to;
  // null after a failed planning.
  @Volatile var stateCache: StopPlan? = null


  // ---- added for the session's collaborators (PieceScheduler, RequestTracker, SessionAccessor) ----
  // Live while the control gate is open and the session is not displaced (the condition
  // NextEpisodeForgetter.isActive checks); SessionCallback case 11 acts only then.
  val ownership: ControlOwnership
    get() = if (!controlGate.isFinished && !displaced) ControlOwnership.OWNERSHIP_LIVE else ControlOwnership.OWNERSHIP_RELEASED
  // Next-episode withdrawals still releasing their priorities; PieceScheduler.withdraw counts one
  // up before it launches and down when that job ends, and fillRound skips its round meanwhile.
  val pendingWithdrawals = AtomicInteger(0)

  // Runs [block] with the session's current piece state; PieceScheduler.withdraw releases its held
  // pieces through it.
  fun withBitfield(context: NextEpisodeForgetter, block: (PieceBitfield) -> Unit) {
    block(readPieceState())
  }


  // ---- added for the piece pipeline (PieceTask, PieceWriter, PieceDownloader, NextEpisodeForgetter) ----
  // NextEpisodeForgetter keeps the next episode's files retained on the native side beside the
  // file this session streams; the set is changed and sent under fileLock.
  val fileLock = Any()
  val retainedFiles = LinkedHashSet<Int>()

  // NextEpisodeForgetter's actions work on the native handle: once the handle is no longer valid
  // (the torrent was removed) they fail instead of acting on a detached torrent.
  fun ensureAttached() {
    check(handle.isValid) { "session detached from its torrent: infoHash=$infoHash" }
  }

  // The container PrefetchContinuation's prefetch job sniffed from the file's first bytes; it
  // decides whether the tail pieces are awaited or released.
  @Volatile var container: ContainerKind = ContainerKind.Unknown
  // Set by the prefetch job, under stateLock, when it released the tail pieces instead of waiting
  // for them; the tail piece set is emptied at the same time.
  @Volatile var tailReleased: Boolean = false
  @Volatile var tailPieceSet: Set<Int> = emptySet()

  // PieceCheckLambda's step without the next episode in the window: once the pieces outside this
  // file are set to Ignore, the piece bytes cached for reads are dropped and the cache's generation
  // raised under its own lock, as seekTo does, so no read is answered from the old window's bytes.
  fun dropCachedChunks() {
    synchronized(readCache) {
      readCache.entries.clear()
      readCache.generation += 1L
    }
  }

  // PieceTask's settle branch: pieces the piece queue saw through to completion, counted once
  // each; completionLock serializes the completion callback against the queue's membership check.
  val completedCount = MutableStateFlow(0L)
  val completionLock = Any()

  // A piece the queue was still holding when it completed joins the session's completed pieces;
  // PieceTask calls it under completionLock.
  fun onPieceCompleted(piece: Int) {
    completedPieces.add(piece)
  }


  // ---- added for the stream readers (TorrentInputStream, SessionHandle, SessionTasks) ----
  // The read path's state (TorrentInputStream): a read records where it started and which piece it
  // moved the download focus to, and queues itself in waitingReads while its piece is not mapped.
  /** Bumped by a seek; a read compares the value it started with to tell that a seek overtook it. */
  @Volatile var seekEpoch: Long = 0L
  /** The piece the reads last moved the download focus to; -1 before the first read. */
  @Volatile var focusPiece: Int = -1
  /** Makes the next read move the focus again even onto the piece already in focus. */
  @Volatile var forceRefocus: Boolean = false
  /** Reads waiting for a piece the priorities do not cover yet; each read removes its own entry. */
  val waitingReads: MutableSet<PendingRead> = java.util.concurrent.ConcurrentHashMap.newKeySet()
  /** The offset the latest read started at. */
  @Volatile var pinnedStart: Long = 0L

  // The owner handles (SessionHandle.kt): whether the first demanding handle starts armed, how
  // many changes the set of playback ids has seen, and how many handles have entered compaction.
  @Volatile var armFirstDemand: Boolean = true
  val bytesTotal = java.util.concurrent.atomic.AtomicLong()
  val activeCount = java.util.concurrent.atomic.AtomicInteger()
  /** The ids of the playback handles open on this session (not forgottenPieces, the pieces the session forgot). */
  val playbackIds = HashSet<Long>()

  // Resume tasks (TorrentResumeTask, DeadlineCoroutine): a task carries the generation it was built
  // with and gives up once blockCounter has moved on.
  val blockCounter = java.util.concurrent.atomic.AtomicLong()
  /** Pieces resume tasks already submitted as home fill; each is submitted once. */
  @Volatile var lastAnnounce: Set<Int> = emptySet()
  /** True when every piece of [range] is finished. */
  fun allPiecesAvailable(range: app.cache3.PieceRange): Boolean = completion.covers(range)

  // Gated reads (TorrentInputStream): a read of a handle whose demand the clock source holds but
  // has not started waits until requestPiece starts it; demandVersion moves with every start.
  val demandVersion = MutableStateFlow(0L)

  /** False while [token]'s demand is registered and not started; an unknown or null token is not held back. */
  fun demandStarted(token: JobScope?): Boolean {
    if (token == null) return true
    val clock = clockSource
    return synchronized(clock) { clock.entries[token]?.started ?: true }
  }

  /** Starts the demand of the handle behind [token] (the reads gated on it go on), then waits for the session. */
  suspend fun requestPiece(token: JobScope) {
    val clock = clockSource
    val changed = synchronized(clock) {
      val demand = clock.entries[token]
      if (demand != null && !demand.started) {
        demand.started = true
        clock.version += 1L
        true
      } else {
        false
      }
    }
    if (changed) {
      demandVersion.value = demandVersion.value + 1L
      resetTailDemand()
    }
    awaitReady()
  }

  /** Logs the change of the set of playback handles open on this session. */
  fun updateHistory() {
    val open = synchronized(playbackIds) { playbackIds.size }
    val msg = "Playback owners: open=" + open + " changes=" + bytesTotal.get() + " infoHash=" + infoHash
    Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
  }

  /** A handle entered compaction: the pooled pieces of this owner go back before the session compacts. */
  fun onEvict() {
    releaseCache("compact")
  }

  /**
   * Runs after a handle closed. Once no handle's demand is left, the session saves its state when
   * the handle was closed (keep) and pauses when the handle paused its transfers.
   */
  fun closeResources(keep: Boolean, purpose: OwnerPurpose) {
    val clock = clockSource
    val idle = synchronized(clock) { clock.entries.isEmpty() }
    if (!idle) return
    Platform.current().log(LogLevel.Info, "TorrentSession", "Last owner gone: purpose=" + purpose + " keep=" + keep + " infoHash=" + infoHash, null)
    if (keep) flushState() else setPaused(true)
  }

  /** Gives up the player's hold on this session when [hash] is its torrent; [cause], when given, is logged with [reason]. */
  fun releasePlayer(hash: String, cause: Throwable?, reason: String) {
    if (hash != infoHash) return
    Platform.current().log(LogLevel.Info, "TorrentSession", "Player released (" + reason + "): infoHash=" + infoHash, cause)
    releaseHolder(false, HolderKind.Playback)
  }

  /** Bytes of one piece of this torrent. */
  fun getPieceBytes(): Long = pieceLayout.pieceLengthBytes.toLong()

  // The read path's pieces: the reads' claims keep their pieces out of window releases
  // (readingPieces) and raise the next ones; the stall and slow-read tracker of the reads; the
  // reader of the file's bytes (through read_piece only with a memory cache slot, else from the
  // file); the log of the first pieces read (set while it is wanted).
  val claims: ReadClaims? = ReadClaims(readingPieces) { range -> prioritize(range) }
  val readSlots = ThroughputTracker(
    config.readStallThresholdMs * 1_000_000L,
    config.readSlowThresholdMsPerSec * 1_000_000L,
    SessionCallback(this, 16),
    SessionCallback(this, 17),
    SessionTask(this, 1),
  )
  val fileReader: TorrentFileReader by lazy {
    TorrentFileReader(dataFile, pieceLayout, ::allPiecesAvailable, readSlots, PlaybackState(this),
      { if (closed || requestTracker == null) null else PlaybackState(this) }, null, { closed })
  }
  @Volatile var waitReporter: ConnectionRegistry? = null
  val readHistory = ReadHistory()
  /** Pieces the session let go of (forgot) after they were had. */
  val evictedPieces: Set<Int> get() = forgottenPieces

  // Resume tasks (TorrentResumeTask): the reason a task gives once the session moved past its
  // generation, and the home-fill pieces kept for the memory pool, in the order they were taken.
  val clientPrefix: String = "superseded"
  @Volatile var cachedFuture: List<Int> = emptyList()
  /** Set while the quota tick loop (SessionTasks.kt) runs, so only one runs at a time. */
  val closed4 = java.util.concurrent.atomic.AtomicBoolean()

  // The add path (AddTorrentTask): the metadata of torrents added from a .torrent file, by info
  // hash, so a later open of the same hash need not wait for the swarm's metadata.
  val metadataCache: MutableMap<String, MetadataEntry> = ConcurrentHashMap()

  /**
   * Moves the download focus to the read window starting at [offset]: its pieces get top
   * priority. -1 when the offset lies outside the file (nothing is moved), else the first piece.
   */
  fun prioritizeFrom(offset: Long): Int {
    if (offset < 0L || offset >= pieceLayout.fileLengthBytes) return -1
    val first = pieceLayout.pieceIndexAt(offset)
    val window = readWindow
    val last = if (window != null && window.first == first) window.last else first
    prioritize(PieceRange(first, last))
    return first
  }

  // ---- added for the merged lambda classes (ViewerActionRef, TorrentFunctionRef) ----
  // The merged lambdas' reads (TorrentFunctionRef case 13, ReceiverInvoker2 kind 2).
  // The hybrid pool, when this session has one: a piece of a hybrid session is forgotten only
  // from memory, and only while gapGate lets the pool give pieces up.
  val gapFilter: HybridPool? get() = hybridPool
  val gapGate = PoolGate()

  /** Lets a hybrid pool give pieces up while it is neither paused nor draining to disk. */
  inner class PoolGate {
    fun allows(pool: HybridPool): Boolean = pool === hybridPool && !poolPaused.get() && !poolDraining.get()
  }

  // The engine's memory pool with this torrent's handle, for the diagnostics line.
  val memoryStats: MemoryStats get() = MemoryStats(diskLock.memoryPool, handle)

  // ---- added for the session's collaborators (SessionAccessor, BudgetAdjuster, SessionCallback, PiecePriorities, PieceScheduler) ----

  // ---- the byte share BudgetAdjuster moves (onLoadingStarted arms it through a SessionRef) ----
  /** The smallest share the hold may take: the two pieces a read may span at once. */
  fun minimumShareBytes(): Long = pieceLength * 2L

  /** The last reason a share change was refused; each new reason is logged once. */
  @Volatile var shareRefusal: String? = null

  fun noteRefusal(reason: String) {
    if (shareRefusal == reason) return
    shareRefusal = reason
    Platform.current().log(LogLevel.Warn, "TorrentSession", "Budget refused: $reason infoHash=$infoHash", null)
  }

  /** Sets the memory pool's byte capacity for the handle; false once the session is closed. */
  fun setBudgetCapacity(bytes: Long): Boolean {
    if (closed) return false
    administration.memoryPool.setLimit(handle, bytes)
    return true
  }

  /** The share the hold may fill, in bytes; -1 until the adjuster set one. */
  @Volatile var shareLimit: Long = -1L

  /** Records the new share; null once the session is closed. */
  fun setShareLimit(bytes: Long): Long? {
    if (closed) return null
    shareLimit = bytes
    return bytes
  }

  /** The pieces the grown hold keeps: every held piece still wanted, up to the share. */
  fun growClaim(access: access.SessionAccess, share: Long): Set<Int>? = claimPieces(access, share)

  /** The pieces the shrunk hold keeps; the adjuster releases the other held pieces. */
  fun shrinkClaim(access: access.SessionAccess, share: Long): Set<Int>? = claimPieces(access, share)

  // The held pieces that are still wanted, nearest ahead of the read position first, then the ones
  // behind it nearest first, as many as the share holds in whole pieces; null while the hold cannot
  // be read.
  private fun claimPieces(access: access.SessionAccess, share: Long): Set<Int>? {
    val held = access.inventory() ?: return null
    val room = (share / pieceLength).toInt()
    val at = if (readPosition in 0 until pieceLayout.fileLengthBytes) pieceLayout.pieceIndexAt(readPosition) else 0
    val wanted = held.pieces().filter(::isPieceWanted)
    val ordered = wanted.filter { it >= at }.sorted() + wanted.filter { it < at }.sortedDescending()
    return ordered.take(room).toSet()
  }

  /** Lets the memory pool forget [piece]; null when the pool could not be reached. */
  fun releasePiece(piece: Int): app.background.ForgetOutcome? =
    runCatching { administration.memoryPool.forgetPiece(handle, piece) }.getOrNull()

  /** The key the engine's handle directory knows this torrent by. */
  val handleId: String get() = infoHash

  // ---- the session's callbacks (SessionCallback cases 2, 4, 7, 11, 12, 14, 15, 17) ----
  /** Raises [piece] to top priority on the handle ([high]) or puts it back to the default; false when the handle refused. */
  fun setPiecePriority(piece: Int, high: Boolean): Boolean = runCatching {
    handle.piecePriority(piece, if (high) org.libtorrent4j.Priority.TOP_PRIORITY else org.libtorrent4j.Priority.DEFAULT)
    true
  }.getOrDefault(false)

  /** The pieces' states as the planning and the piece trackers read them. */
  val pieceStates: SessionPieceStates = SessionPieceStates(this)

  fun pieceStates(): PieceStateMap = pieceStates

  /** Pieces that failed their hash check and are fetched again: they count as needed (case 7). */
  val onRetry: (Int) -> Any? = { piece -> synchronized(failedPieces) { piece in failedPieces } }

  /** Where reads after a seek start and which piece last timed out (cases 11 and 14). */
  val blockSelector = BlockSelector()

  /** When the viewer last acted on this session (a seek), in wall-clock milliseconds. */
  @Volatile var lastInteractionMs: Long = 0L

  fun bumpLastInteraction() {
    lastInteractionMs = Platform.current().currentTimeMillis()
  }

  /** The disk's write progress in 100 ms buckets, sampled at each tick (case 15). */
  val diskStatus = DiskStatus { bitmap.countHave().toLong() * pieceLength }

  /** Written pieces not yet flushed; the tick's end flushes them (case 15). */
  val backupStore: PieceFlusher get() = pieceFlusher

  /** Sequence of the slow-read lines (case 17), as bytesRead numbers the stall lines. */
  val slowReadSeq = java.util.concurrent.atomic.AtomicLong()

  // ---- the next-episode scheduler's priority writes (PieceScheduler.applyHeldChanges) ----
  /** The last priority changes sent under each key, kept so a later round can see what is in force. */
  val pendingPriorities = LinkedHashMap<String, List<PiecePriorityChange>>()

  /** The changes act on the native handle: it must still hold the torrent. */
  fun prepareForPriorityUpdate() {
    ensureAttached()
  }

  fun setPendingPriorities(key: String, changes: List<PiecePriorityChange>) {
    synchronized(pendingPriorities) { pendingPriorities[key] = changes }
    applyPriorities(key, changes)
  }

  // ---- the eligibility snapshot (PiecePriorities.snapshot) ----
  /** The zone the disk brake marks (applyBrakeZone); null while the session's range is empty. */
  val brakeZone: PieceRange? get() = pieceRange.takeIf { it.first <= it.last }

  /** The pieces completed so far, copied. */
  fun getCompletedPieces(): Set<Int> = synchronized(completedPieces) { completedPieces.toSet() }

  /** The interval between reads the session measured, in nanoseconds (0 before the second read). */
  val readIntervalNanos: Long get() = intervalNanos

  /** The wanted pieces the bitmap does not have yet. */
  override fun neededPieces(): Set<Int> = wantedPieces.filterNotTo(HashSet()) { bitmap.hasPiece(it) }

  /** Moves with the priority generation, so a snapshot taken before a priority change is stale. */
  override val updates: Long get() = priorityGeneration.value.toLong()

  // ---- SessionAccessor's reads of the session ----
  /** The pieces near their end the keeper set aside, outside the priority range. */
  @Volatile var finishingPieces: Set<Int> = emptySet()

  /** The reads' version and snapshot (takeSnapshot / setBand). */
  val readState = ReadState(this)

  /** The piece window fills while the session is open and its own; a closed or displaced session withdrew it. */
  fun windowPhase(): WindowPhase = if (closed || displaced) WindowPhase.Withdrawn else WindowPhase.Filling

  /**
   * How far the window is covered from its first piece on: the run of complete pieces starting at
   * window.first, or null when the first piece is not complete yet.
   */
  fun buildCoverage(window: PieceWindow, states: PieceStateMap): PieceRange? {
    var end = window.first - 1
    while (end < window.last && states.isComplete(end + 1)) end++
    return if (end < window.first) null else PieceRange(window.first, end)
  }

  /** Pieces read ahead of the playhead (SessionAccessor.setReadAhead); the engine config's count to start. */
  @Volatile var readAheadPieces: Int = config.readAheadPieces

  /** The pieces from the playhead's piece on over the read-ahead count, clipped to the file. */
  fun computeDesired(): PieceRange {
    val first = pieceLayout.pieceIndexAt(readPosition.coerceIn(0L, maxOf(0L, pieceLayout.fileLengthBytes - 1L)))
    val last = minOf(first + readAheadPieces - 1, pieceLayout.lastPieceIndex()).coerceAtLeast(first)
    return PieceRange(first, last)
  }

  /** Gives the desired pieces the read window's priority. */
  fun applyDesired(range: PieceRange) {
    prioritize(range)
  }

  /** Handoffs of read positions still waiting to be placed (SessionAccessor.isIdle). */
  val activeRequests: MutableSet<HandoffRequest> = java.util.concurrent.ConcurrentHashMap.newKeySet()

  /** The handoff kept for a later try when submitHandoff could not place it. */
  @Volatile var cachedState: CachedHandoff? = null

  /**
   * Moves the download focus to [position], as a handoff asks: the first piece given priority,
   * or -1 when the position lies outside the file and the handoff stays for a later try.
   */
  fun submitHandoff(position: Long, request: HandoffRequest? = null): Int = prioritizeFrom(position)

  /** The band kept below the read window (SessionAccessor.setBand); null without one. */
  @Volatile var readBand: PieceRange? = null

  /** The read window with its band; null while there is no read window. */
  val bandedWindow: BandedWindow? get() = readWindow?.let { BandedWindow(it.first, it.last, readBand) }

  /** Stores [window] as the read window and its band. */
  fun applyWindow(window: BandedWindow) {
    readWindow = PieceWindow(window.first, window.last)
    readBand = window.band
  }

  /** The stream being played: the newest playback handle open on this session; null without one. */
  fun activeStreamId(): Long? = synchronized(playbackIds) { playbackIds.maxOrNull() }

  /** The key of the active stream; null without one. */
  fun currentKey(): streaming.StreamKey? = activeStreamId()?.let { streaming.StreamKey(sessionId, it) }

  /** Bound while the stream's handle is still open on this session. */
  fun streamBinding(streamId: Long): streaming.StreamBinding =
    if (synchronized(playbackIds) { streamId in playbackIds }) streaming.BoundStream(streaming.StreamKey(sessionId, streamId))
    else streaming.UnboundStream

  // ---- the download queue's transfers (RequestQueue.launch) ----
  /** This session's generation of its placement: a new session places its files anew. */
  val placementGeneration: java.util.UUID = java.util.UUID.randomUUID()

  /** Where this session's files are placed: its info hash under the cache root its work directory names. */
  fun placement(): app.storage2.TorrentPlacement =
    app.storage2.TorrentPlacement(
      infoHash,
      app.storage2.CacheRootId(java.util.UUID.nameUUIDFromBytes(workDir.absolutePath.toByteArray())),
      placementGeneration,
    )


  // ---- added for the prefetch job, the hybrid window and the action switch (PrefetchContinuation, HybridWindowScheduler, TorrentActionSwitch) ----
  // The prefetch job (PrefetchContinuation) and the piece callbacks read the file's bytes through
  // the session's file reader.
  val pieceReader: TorrentFileReader get() = fileReader

  // TorrentActionSwitch's cases: a clock reading handed out while the session prepares (case 2),
  // the identity the bandwidth limiter keys the torrent by (6, 7, 9), the gate file-priority posts
  // go through (21), and retiring the session for a reason (8): it is logged and the session stops.
  val clockSample: Long get() = Platform.current().elapsedRealtime()
  val torrentId: app.torrent.identity.TorrentIdentity
    get() = app.torrent.identity.torrentIdentityOf(org.libtorrent4j.InfoHash(handle.swig().info_hashes()))
  val filePriorityHandler: FilePriorityGate? get() = disk.filePrioritiesWaiter
  fun retire(reason: String) {
    Platform.current().log(LogLevel.Info, "TorrentSession", "Retired ($reason): infoHash=$infoHash", null)
    stop()
  }

  // HybridWindowScheduler's eviction step: the evictor that lets completed pieces behind a hybrid
  // window go, and the target its pass runs for (set only while the pass runs).
  val evictor = HybridEvictor(this)
  @Volatile var evictingTarget: StreamTarget? = null

  // TorrentActionSwitch case 5's RequestQueue: the source key its transfer offers carry (this
  // file of this torrent, the session number as the generation), the plan whose pieces the queue
  // holds, the head probe it hands the downloaded prefix to, the range it gives back, and the
  // plan's outcome, on which a fallen-back plan lets go of the cache held for it.
  val blockQueue = app.download.DownloadSourceKey(infoHash, fileIndex, sessionKey.id)
  fun claimDownloadStorage(plan: HeadTailPlan) {
    stateLock.withLock { wantedPieces = wantedPieces + plan.pieceIndices() }
  }
  fun saveDownloadHandoff(reader: PrefixReader, available: Long, fileSize: Long): app.cache3.PayloadReader =
    app.cache3.BoxParser.probe(reader, available, fileSize)
  suspend fun releaseDownloadStorage(range: PieceRange) = releasePieces((range.first..range.last).toSet())
  fun runDeferredCacheClose(outcome: PlanOutcome) {
    Platform.current().log(LogLevel.Info, "TorrentSession", "Download queue plan done: infoHash=$infoHash $outcome", null)
    if (outcome.fellBack) releaseCache("download queue plan fell back")
  }


  // ---- added for the open/add/read path (TorrentFileReader, TorrentInputStream, PieceController,
  // TorrentResumeTask) ----
  // The block telemetry of this session's reads; only kept while read tracing is on when the
  // session starts, null otherwise (the readers then skip the bookkeeping).
  val blockListener: BlockReadTracker? = if (tracing.Tracing.isEnabled()) BlockReadTracker() else null

  /**
   * The memory buffer a read_piece request of TorrentFileReader is copied through: a lease of
   * [bytes] on the torrent cache, charged to this session's cache slot (the request tracker's).
   * The reader waits until the lease canEvict before it asks for the piece. Without a slot or
   * without room for the owner, the read fails and the reader falls back to the file.
   */
  internal fun allocateBuffer(bytes: Int): CacheLease {
    val tracker = requestTracker ?: throw java.io.IOException("no cache slot: infoHash=$infoHash")
    val cache = tracker.cache
    return synchronized(cache) {
      val owner = cache.ownerFor(tracker.slot, bytes.toLong())
        ?: throw java.io.IOException("no cache room for $bytes bytes: infoHash=$infoHash")
      cache.openLease(owner, bytes.toLong())
    }
  }

  // The wait for the memory pool's pending writes before a save (TorrentResumeTask.finishIfDone,
  // PieceController.completeIfDone): awaitFlush, which MonitorProgressContinuation resumes under
  // this name.
  suspend fun monitorProgress(): FlushResult = awaitFlush()

  // The quota tick loop (SessionTasks) reads the peer count from the published status.
  val controlStatus get() = status

  /**
   * Posted by the budget step when the head piece needs more than the session's byte share: the
   * reason goes to the event record and the session's configuration is published again, so the
   * next tick plans with it.
   */
  fun reconfigure(reason: String) {
    recordEvent("Reconfigure: $reason")
    refreshConfig()
  }

  // ---- added for the session's coroutines (SessionCoroutine, ResumeTorrentCoroutine, the cache gate) ----

  // Session jobs (SessionCoroutine.kt): the file index the viewer picked (-1 before a pick), the
  // loop that keeps the download focus on the read position, and the loop that reports the
  // progress of a hash check while libtorrent verifies the files.
  val selectedIndex: AtomicInteger = AtomicInteger(-1)
  val socketState: SocketState get() = SocketState(libTorrentSession.session)
  val dispatchers: SessionDispatchers = SessionDispatchers(ioDispatcher)

  /** Every second the pieces from the read position on are picked again, while the session is open. */
  suspend fun runRepicLoop() {
    while (coroutineContext.isActive && isOpen()) {
      prioritizeFrom(readPosition)
      delay(1_000L)
    }
  }

  /** Waits (polling every 200 ms) for the torrent's metadata, then logs the pieces the session starts with. */
  suspend fun pollStartupSnapshot() {
    while (coroutineContext.isActive && handle.isValid() && !handle.status().hasMetadata()) delay(200L)
    if (!handle.isValid()) return
    val have = handle.status().pieces()
    Platform.current().log(
      LogLevel.Info, "TorrentSession", "Startup snapshot: infoHash=$infoHash pieces=${have.count()}/${have.size()}", null,
    )
  }

  /** Logs the check's progress every second while the files are checked; ends when the check is over. */
  suspend fun runHashVerifyStatusLoop() {
    while (coroutineContext.isActive && handle.isValid()) {
      val status = handle.status()
      when (status.state()) {
        org.libtorrent4j.TorrentStatus.State.CHECKING_FILES -> Platform.current().log(
          LogLevel.Info, "TorrentSession",
          "Hash verify: infoHash=$infoHash progress=${(status.progress() * 100).toInt()}%", null,
        )
        org.libtorrent4j.TorrentStatus.State.CHECKING_RESUME_DATA -> Unit
        else -> return
      }
      delay(1_000L)
    }
  }

  // Closing (ResumeTorrentCoroutine): the outcome the close publishes to whoever waits on it,
  // whether the close removed the torrent cleanly, and the checks that confirm the removal: the
  // handle going invalid (libtorrent's removal), the torrent's folder being gone, and a direct
  // removal from the native session as the last resort.
  val ioScope: CompletableDeferred<Any?> = CompletableDeferred()
  @Volatile var removedCleanly: Boolean = false
  val dataCheck: DataRemovalCheck get() = DataRemovalCheck(cacheDir)

  /** True once the handle went invalid within [REMOVAL_WAIT_MS], as it does when the removal is done. */
  suspend fun awaitRemovalAlert(): Boolean =
    withTimeoutOrNull(REMOVAL_WAIT_MS) {
      while (handle.isValid()) delay(50L)
      true
    } ?: false

  /** Whether the torrent is still in the native session, so its removal will be reported. */
  val isRegistered: Boolean get() = handle.isValid()

  /**
   * Pauses the torrent ahead of a restore; false when its handle is already gone. A suspend
   * function, as its frame (SessionSuspendContinuation) records; ResumeTorrentCoroutine calls it.
   */
  suspend fun prepareTorrent(): Boolean {
    if (!handle.isValid()) return false
    handle.pause()
    return true
  }

  /** Takes a torrent paused by [prepareTorrent] up again with its resume data. */
  suspend fun restore(data: ResumeData, prepared: Boolean) {
    if (prepared && handle.isValid()) handle.resume()
  }

  /** The end of a plain close: the session is closed and the close's outcome is published. */
  suspend fun finishClose() {
    closed = true
    ioScope.complete(removedCleanly)
  }

  /** Removes the torrent from the native session directly; false when that fails. */
  fun nativeRemove(): Boolean =
    runCatching {
      if (handle.isValid()) libTorrentSession.session.remove(handle)
      true
    }.getOrDefault(false)

  // Gated starts (CacheGateSuspendOuter/Action): one gate start runs at a time. A gated session
  // starts only when its owner allows it, unless the start is forced; the caller's registration
  // then holds the session's torrent state until it is closed.
  private val gateMutex: Mutex = Mutex()

  internal suspend fun runGated(action: suspend () -> Unit) {
    gateMutex.withLock { action() }
  }

  internal suspend fun startGate(
    source: TorrentHandleSource,
    request: app.torrent2.TorrentStreamRequest,
    registration: ManagerRegistration,
    force: Boolean,
  ) {
    if (request.infoHash != infoHash) return
    if (!force && gatedStart && !startAllowed()) return
    val state = source.session
    if (state != null && !registration.closing) registration.register(state, libTorrentSession.session)
    startSession()
  }

  /**
   * Resumes the stream of [request] after its prefetched segment: the segment's payload is
   * released, then the session starts again. Null when the request is not this session's; else
   * the bytes the release freed.
   */
  internal suspend fun resumeStream(request: app.torrent2.TorrentStreamRequest, segment: SegmentReleaseCell): Long? {
    if (request.infoHash != infoHash) return null
    val freed = releaseSegment(segment)
    startSession()
    return freed
  }

  // ---- added for the background download (TorrentDownloadService) ----

  /**
   * One status poll: the handle's torrent_status read into the status flow, with the release
   * flags as they stand (none yet before the first), and the file's pieces it reports present
   * counted finished (those that came before the session listened have had no alert). The
   * background download polls once a second.
   */
  fun pollStatus() {
    if (closed || !handle.isValid()) return
    val status = handle.status()
    if (status.hasMetadata()) {
      val have = status.pieces()
      for (piece in fileLayout.firstPiece..minOf(fileLayout.lastPiece, have.size() - 1)) {
        if (have.getBit(piece)) finishedPieces.completed.add(piece)
      }
    }
    val state = if (::sessionState.isInitialized) sessionState else SessionState()
    statusFlow.value = buildStatus(state, StatusSnapshot(status.swig()), StatusDefaults)
  }

  /**
   * This session as a background download's disk monitor (TorrentDownloadService.diskState): the
   * state comes from diskUsage (this torrent's measured bytes, the rest of the cache's net bytes,
   * the free space) with the reserve kept free as the headroom floor and a manual limit as the
   * budget; room is made through makeRoom; the reclaimable bytes are the cached bytes not
   * protected; a range is confirmed while the session is open and holds every piece of it.
   * Closing the monitor closes the session.
   */
  internal val diskMonitor: torrent.DiskStateMonitor
    get() = object : torrent.DiskStateMonitor {
      override suspend fun readState(): app.cache3.DiskState {
        val usage = diskUsage()
        return app.cache3.DiskState(
          reservePolicy.manualLimit,
          usage.measuredBytes,
          (usage.netBytes - usage.measuredBytes).coerceAtLeast(0L),
          usage.freeBytes,
          if (ignoreReserve) 0L else reservePolicy.target(),
        )
      }

      override suspend fun makeRoom(bytes: Long) = this@TorrentSession.makeRoom(bytes)

      override suspend fun reclaimableBytes(): Long {
        val usage = diskUsage()
        return ((usage.cachedBytes ?: usage.measuredBytes) - usage.protectedBytes).coerceAtLeast(0L)
      }

      override suspend fun confirm(file: monitor.DownloadedFile): Boolean =
        !closeState.isClosed() && file.pieces.iterate().all { hasPiece(it) }

      override fun close() = this@TorrentSession.close()
    }

  // ---- added for the session's read window and spill loops ----

  /** A piece is finished once the session's piece completion says so (tracking.PieceTracker). */
  override fun isFinished(piece: Int): Boolean = completion.isFinished(piece)

  // ---- added for the cache store and the session as a torrent source ----
  // The session is its own TorrentSource: its handle's torrent and its descriptor's media.
  override val spec: TorrentSpec get() = TorrentSpec.of(infoHash, handle.torrentFile())
  override val media: Any? get() = if (::descriptor.isInitialized) descriptor.media else null

  // The torrent cache store's state: makeRoom applies a limit only while it is enabled.
  fun cacheStatus(): CacheStore.Status = cacheStore.status()

  // The same state as diskUsage and reserveAhead read it (statistics on, protected bytes).
  fun getStatistics(): CacheStore.Status = store.status()

  val planner = RoomPlanner()

  // The asynchronous room plan: allocated off the caller's thread, as the synchronous one.
  suspend fun planRoom(reserveBytes: Long, limit: Long?, used: Long): RoomPlan =
    withContext(kotlinx.coroutines.Dispatchers.Default) { planner.allocate(RoomRequest(this@TorrentSession, reserveBytes, limit, used)) }

  // Re-measures the cache every 100 ms until the planned evictions are done; true once settled.
  suspend fun awaitEvictions(): Boolean {
    while (planner.settle(cacheStore.usedBytes(infoHash, source.spec.info.name)) > 0L) {
      delay(100L)
    }
    return true
  }

  // Re-measures the store so its progress shows the bytes after evictions; with notify, the
  // session's progress callback hears of it too.
  fun refreshStatus(notify: Boolean) {
    val measured = store.measuredSize(infoHash, source.spec.info.name)
    if (notify) {
      onProgress(measured)
    }
  }

  // ---- added for the session's cache coroutines (TorrentTaskCoroutine, SessionCoroutine, TorrentResumeTask) ----

  // releaseTicket / streamFromBytes (TorrentTaskCoroutine): the app's torrent cache, the native
  // session the stream runs in, and the torrent records of that native session, which every
  // stream session opened in it shares (one cache per LibTorrentSession, made on first use).
  val appContext: AppContext get() = cacheManager
  internal val libTorrent: LibTorrentSession get() = libTorrentSession
  internal val ticketCache: TicketCache get() = TicketCaches.of(libTorrentSession, storageMode == StorageMode.Disk)

  // TorrentResumeTask's applyPieceUpdates pauses this guard while it submits home-fill pieces.
  val diskGuard: DiskGuard = DiskGuard()

  // ActionRouter: a torrent's folder in the cache root (kind 0) and the native session's handle
  // state for an info hash (kind 2).
  fun cacheFileFor(infoHash: String): File = File(cacheManager.cacheDir, infoHash)

  fun lookup(infoHash: String): access.HandleState? = HandleDirectory(libTorrentSession.session).lookup(infoHash)

  /** True when the cache record under [key] is this session's torrent, whose files are in use (ActionRouter's last kind). */
  fun handleRecord(key: app.cache2.TorrentCacheKey): Boolean = key.infoHash.equals(infoHash, ignoreCase = true)

  // Session jobs (SessionCoroutine.kt): the client that runs the punch and home tasks, the cleanup
  // loop and the swarm watch.
  internal val client: SessionClient = SessionClient(this)

  /** While the session is open, once a minute the cache is evicted into its room when its volume runs short. */
  suspend fun runCleanupLoop() {
    val task = app.cache2.CleanupTask(2, cacheManager)
    while (coroutineContext.isActive && isOpen()) {
      task.run()
      delay(60_000L)
    }
  }

  /**
   * Watches the swarm while the session is open: once the torrent has gone emptySwarmTimeoutMs
   * without a single peer, the swarm counts as dead and reportSwarmDead logs it (once).
   */
  suspend fun streamSwarmTransition() {
    var emptySince = -1L
    while (coroutineContext.isActive && isOpen() && handle.isValid()) {
      val now = Platform.current().currentTimeMillis()
      if (handle.status().numPeers() > 0) {
        emptySince = -1L
      } else if (emptySince < 0L) {
        emptySince = now
      } else if (now - emptySince >= config.emptySwarmTimeoutMs) {
        reportSwarmDead()
      }
      delay(1_000L)
    }
  }

  // ---- added for the lambda classes and the piece queue (PieceTask, TorrentActionSwitch, ReceiverInvoker2Roles) ----

  // Files finished so far; TorrentActionSwitch counts one up each time a file completes, before it
  // closes the control gate. (completedFiles is the flow of pieces the handle has.)
  val completedFileCount = MutableStateFlow(0)

  // AddTorrentTask: picks the storage a .torrent file is added with.
  internal lateinit var storageChooser: StorageChooser

  // The options a playback handle reports (SessionHandle.getOptions): the session's options while
  // [id] is still among the open playback ids, otherwise none.
  fun readHeldPiece(id: Long): SessionOptions? =
    synchronized(playbackIds) { if (id in playbackIds) options else null }

  // ReceiverInvoker2 kind 7: the active peer evictor lifts the disconnected-peer filter of this
  // torrent; the evicted peers are not called back.
  fun activeRemoveDisconnected() {
    peerEvictor?.release(false)
  }

  // ReceiverInvoker2 kind 8: a copy of the startup state as it is now (a fresh one before the
  // startup has set it).
  fun startupSnapshot(): StartupState = StartupState().also {
    if (::startupState.isInitialized) it.prioritiesConfirmed = startupState.prioritiesConfirmed
  }

  // ROUND-MARKER SA
  // The session as a tracking.PieceTracker: its segments' journal is kept under its cache store's
  // key, and its requested pieces are those in requestedPieces, handed out as a bit set (a copy:
  // the session drops a piece from requestedPieces itself).
  override val entry: tracking.TrackedEntry get() = tracking.TrackedEntry(cacheStore.key)
  override val requested: java.util.BitSet
    get() = java.util.BitSet().also { bits -> requestedPieces.forEach { bits.set(it) } }

  // ROUND-MARKER SB

  // ROUND-MARKER SC

  // ROUND-MARKER SD

  // ROUND-MARKER SE

  // Close and save (closeAndSave): the segment side of the session's reads, set while segment
  // payloads back them, and what saves it at close.
  @Volatile internal var segmentState: SegmentState? = null
  internal val segmentSaver: SegmentSaver? = SegmentSaver()

  // Asks the handle for its resume data with libtorrent's save flags; false when nothing was
  // asked (handle gone, or unchanged data with onlyIfModified) or the call failed.
  fun saveResumeData(flushDiskCache: Boolean, saveInfoDict: Boolean, onlyIfModified: Boolean): Boolean =
    runCatching {
      val ref = handle
      if (!ref.isValid() || (onlyIfModified && !ref.needSaveResumeData())) return false
      var flags = org.libtorrent4j.swig.resume_data_flags_t()
      if (flushDiskCache) flags = flags.or_(TorrentHandle.FLUSH_DISK_CACHE)
      if (saveInfoDict) flags = flags.or_(TorrentHandle.SAVE_INFO_DICT)
      if (onlyIfModified) flags = flags.or_(TorrentHandle.ONLY_IF_MODIFIED)
      ref.saveResumeData(flags)
      true
    }.getOrDefault(false)

  // The storage the session writes through.
  fun storage(): TorrentStorage = storage

  // The checkpoint of a close is the session's stop points, committed through their store.
  val checkpointer: StopPointStore get() = stopPointStore

  // A closing session flushes what it wrote and takes its torrent out of the engine session.
  fun releaseHandles() {
    releaseHandle(false, true)
  }

  // Runs the session's close hook; false when it failed.
  fun finalizer(): Boolean = runCatching { closeHook() }.isSuccess

  // Tells the owner the session closed: the close is logged and the onClosed callback runs.
  suspend fun notifyClosed(finalClose: Boolean, dirty: Boolean) {
    val msg = "Session closed: owner=$ownerId final=$finalClose dirty=$dirty infoHash=$infoHash"
    Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
    onClosed()
  }

  // Space guard (runSpaceGuard): the disk watch asked for the free bytes of the data directory,
  // the polls that got a status, the last brake decision, the reserve and the gate it blocks.
  val diskSpace: DiskWatch get() = diskWatch
  val dataDir: File get() = saveDir
  val pollTicks: Long get() = pollCount
  val lastBrakeMs: Long get() = growthBrake.changedAt()
  fun spacePolicy(): TorrentProfile.Cache = profile?.cache ?: TorrentProfile.Cache(engineConfig.reserveBytes)
  val spaceGate = SpaceGate { blocked ->
    handleLock.withLock {
      if (handle.isValid()) {
        if (blocked) handle.setFlags(TorrentFlags.PAUSED)
        else if (canResume()) handle.unsetFlags(TorrentFlags.PAUSED)
      }
    }
  }

  // Disk-write summaries (logDiskWrittenOnClose/AtHome): the session's pending writes, whether a
  // session opened for download went on as playback, and the engine's disk counters.
  val diskWriter: DiskWriter by lazy { DiskWriter({ pendingBytes }, { handle.isValid() }) }
  val reusedDownload: Boolean get() = openedAs == SessionPurpose.Download && purpose != SessionPurpose.Download
  val diskStats: DiskStats get() = engine.diskStats()

  // ROUND-MARKER SF

  // The open path (OpenTorrentCoroutine): the prefetch plans waiting for this session's open, by
  // info hash; the open takes its hash's plan and keeps it only while the plan's handle is valid.
  val plans: PrefetchPlans = PrefetchPlans()

  // ROUND-MARKER SG
  // BackgroundRoomTask: the release watermark, the cache volume and its free minimum, and the credit kept.
  val watermark: CacheWatermark get() = CacheWatermark(releaser, pieceLayout)

  internal val storageResolver: StorageResolver by lazy { StorageResolver(diskCache, cacheDir) }

  fun diskPolicy(): DiskPolicy =
    DiskPolicy((storageResolver.cached as? app.cache2.VolumeProtection)?.headroomBytes ?: 0L)

  fun applyCredit(credit: app.cache3.Credit) {
    bytesCredited = credit.bytes
  }

  // ROUND-MARKER SH


  // The last step of construction, below every field of the class: the startup job sees them all set.
  init {
      // The startup job is launched in the supervisor scope and stored as mainJob.
      val job = scope.launch(block = SessionStartup(initialState, this, null, 26))
      // If the job finishes before this handler is registered, kotlinx runs the handler at once, so
      // completion is never missed.
      job.invokeOnCompletion { SessionCallback(this, 13)(it) }
      mainJob = job
  }
}

// ---- moved from TorrentSession.5.kt ----
/*
 * Extension functions on TorrentSession that close and save a torrent, watch free disk space, and
 * log disk-write summaries. closeAndSave runs its save steps inside runCatching, so a failure only
 * yields Failed and the handles are still released and the finalizer still runs. runSpaceGuard
 * keeps a mark between one-second polls and touches the shared space gate only when the mark
 * appears or clears. Both logging functions wait for the disk writer to settle before reading the
 * stats.
 */
/**
 * Closes the torrent: saves segment and resume state, releases the session's handles and
 * runs the finalizer. Reports the close afterwards when [notifyOwner] is set, also on failure.
 */
suspend fun TorrentSession.closeAndSave(finalClose: Boolean, notifyOwner: Boolean): SaveOutcome {
    // Waits until whoever holds the close lock is done.
    synchronized(closeLock) {}
    // The finally block sends the close notice even if releaseHandles, the registry release or the
    // finalizer throws.
    try {
        // Any exception here, including a missing segment state or saver, turns into false instead
        // of stopping the close.
        val outcome = runCatching {
            val state = checkNotNull(segmentState)
            val saver = checkNotNull(segmentSaver)
            val segmentsSaved = saver.save(state)
            val resumeSaved = saveResumeData(finalClose, false, false)
            storage().flush()
            // The pieces are verified only when the piece state reads "done". Any other state
            // counts as incomplete and makes the save fail.
            val complete = if (readPieceState().state == "done") verifyPieces() else false
            // The checkpoint is committed only after the resume data saved.
            val committed = if (resumeSaved) checkpointer.commit() else false
            // All three must hold. For example, segments saved and committed but state
            // "downloading" gives false.
            segmentsSaved && complete && committed
        }
        val failure = outcome.exceptionOrNull()
        if (failure != null) {
            val msg = "Segment close save failed: infoHash=$infoHash"
            Platform.current().log(LogLevel.Warn, "TorrentSession", msg, failure)
        }
        val saved = outcome.getOrDefault(false)
        releaseHandles()
        host?.registry?.release(ownerId)
        val finalized = finalizer()
        return if (saved && finalized) SaveOutcome.Saved else SaveOutcome.Failed
    } finally {
        if (notifyOwner) {
            notifyClosed(finalClose, storage().isDirty())
        }
    }
}

/**
 * Polls free disk space every second and blocks the space gate while the disk stays short
 * of the reserve and polling has stalled.
 */
suspend fun TorrentSession.runSpaceGuard() {
    // A null mark means the gate is open, and a set mark means it is blocked.
    var mark: SpaceGuardMark? = null
    while (coroutineContext.isActive) {
        runCatching {
            val usable = diskSpace.usableBytes(dataDir)
            val now = Platform.current().currentTimeMillis()
            val ticks = pollTicks
            val sincePollMs = now - lastPollAt
            val lastBrake = lastBrakeMs
            val reserve = spacePolicy().reserveBytes
            val previous = mark
            var next = previous
            if (next == null) {
                next = SpaceGuardMark(now, ticks)
                // The mark arms only when more than 10000 ms have passed since the last poll and
                // usable space is below the reserve.
                if (sincePollMs <= 10000L || usable >= reserve) {
                    next = null
                }
            } else if (usable >= reserve + 268435456L || (lastBrake > next.startedMs || ticks - next.tick > 3L)) {
                // Released once 256 MiB above the reserve are free again or the brake moved on.
                next = null
            }
            // The gate is written only when blocking flips, not on every poll.
            if ((next == null) != (previous == null)) {
                val gate = spaceGate
                synchronized(gate) {
                    gate.blocked = next != null
                    gate.apply()
                }
                val reason = if (next != null) {
                    "tick stands"
                } else if (usable >= reserve + 268435456L) {
                    "room back"
                } else {
                    // Mark still holds the previous value here. This tells whether the brake ran
                    // after blocking began.
                    if (lastBrake > (mark?.startedMs ?: Long.MAX_VALUE)) "brake decided" else "brake silent"
                }
                val msg = "Space guard " + (if (next != null) "on" else "off") + " (" + reason + "): usable=" + usable +
                    " sincePollMs=" + sincePollMs + " infoHash=" + infoHash
                Platform.current().log(LogLevel.Warn, "TorrentSession", msg, null)
            }
            mark = next
        }
        // The delay sits outside runCatching, so a failed poll still waits one second.
        delay(1000L)
    }
}

/** Logs the disk-write summary when a playback session closes. */
suspend fun TorrentSession.logDiskWrittenOnClose() {
    // Only playback sessions log this summary.
    if (mode != SessionMode.Playback) {
        return
    }
    // Waiting first lets the summary include writes still pending at close.
    diskWriter.awaitSettled()
    val reused = if (reusedDownload) "download" else "no"
    val msg = "Disk written: owner=" + ownerId + " at=close reused=" + reused + " " + diskStats.summary() + " infoHash=" + infoHash
    Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
}

/** Logs the disk-write summary once pending writes have settled. */
suspend fun TorrentSession.logDiskWrittenAtHome() {
    val settled = diskWriter.awaitSettled()
    val reused = if (reusedDownload) "download" else "no"
    val summary = diskStats.summary()
    val msg = "Disk written: owner=" + ownerId + " at=home reused=" + reused + " " + summary + " settled=" + settled +
        " infoHash=" + infoHash
    Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
}
