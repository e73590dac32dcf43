/*
 * Declares the per-instance state of a class that serves both as the imported session API and as a
 * TorrentListener, with two counters in its companion that every instance shares. The fields use
 * three kinds of concurrency. @Volatile vars publish single reads and writes across threads, plain
 * vars carry no cross-thread visibility guarantee, and vals hold atomics, concurrent sets, a
 * copy-on-write list, a ReentrantLock and Any-typed objects. Any code that touches this state from
 * more than one thread has to choose the matching access pattern for each field.
 */
package org.tordelor.torrent.libtorrent

import androidx.media3.decoder.ffmpeg.d_2
import app.cache.CacheCounter
import app.cache.CacheEntry
import app.cache.CacheHandle
import cache.CacheStore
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

/**
 * The API interface is imported under an alias because it has the same simple name as this class,
 * so every reference to TorrentSessionApi means the app.torrent2 type, never this one.
 */
class TorrentSession : TorrentSessionApi, TorrentListener {

    companion object {
        @JvmField val globalSequence = AtomicLong()
        @JvmField val globalTickCounter = AtomicLong()
    }

    @Volatile var sessionControl: SessionControl
    @Volatile var playbackTarget: PlaybackTarget
    @Volatile var bytesDone: Long
    @Volatile var deadline: Long
    var lastAnnounceTime: Long
    @Volatile var paused: Boolean
    var stateHolder: StateHolder
    @Volatile var stopping: Boolean
    /**
     * Being a nullable Boolean, readOnly has three states, and a check such as readOnly == true
     * treats null the same as false.
     */
    @Volatile var readOnly: Boolean?
    var growthActive: Boolean
    @Volatile var currentWindow: PieceWindow
    @Volatile var forceStart: Boolean
    @Volatile var previousWindow: PieceWindow
    @Volatile var accepting: Boolean
    var pieceCount: Int
    @Volatile var closing: Boolean
    @Volatile var closed: Boolean
    @Volatile var valueCell: ValueCell
    @Volatile var cacheEntry: CacheEntry
    var verifyEmitted: Boolean
    @Volatile var sessionError: SessionError
    @Volatile var activePeerSet: PeerSet
    @Volatile var activePeerFilter: PeerFilter
    @Volatile var downloadRequested: Boolean
    var streamJob: StreamJob
    var startOffset: Long
    var bytesWrittenTotal: Long
    var readerState: ReaderState
    var prefetchPlan: PrefetchPlan
    @Volatile var displaced: Boolean
    @Volatile var metricsSample: MetricsSample
    @Volatile var pieceJob: PieceJob
    @Volatile var allowsUpload: Boolean
    var lastTickTime: Long
    var lastFlushTime: Long
    @Volatile var byteCount: Long
    @Volatile var stateEvents: Long
    var cacheHandle: CacheHandle
    @Volatile var closeRequested: Boolean
    var seekState: SeekState
    @Volatile var intervalNanos: Long
    var bytesCredited: Long
    @Volatile var bufferReport: BufferReport
    @Volatile var playbackActive: Boolean
    var lastProgressTime: Long
    var checking: Boolean
    var lastResumeSave: Long
    @Volatile var resumeRequested: Boolean
    @Volatile var pendingStreamJob: StreamJob
    @Volatile var downloadSpeed: Long
    var lastError: String
    var openClockLine: String
    var saveRequested: Boolean
    @Volatile var metadataReady: Boolean
    @Volatile var sessionGeneration: Int
    @Volatile var streamRequest: StreamRequest
    @Volatile var streamReader: StreamReader
    @Volatile var streamPosition: StreamPosition
    @Volatile var seeking: Boolean
    @Volatile var stalled: Boolean
    @Volatile var sessionPhase: SessionPhase
    @Volatile var detached: Boolean
    @Volatile var lastReadTime: Long
    val peerSource: PeerSource
    val host: SessionHost
    val pieceSource: PieceSource
    val options: SessionOptions
    val infoHash: String
    val fileIndex: Int
    val fileCount: Int
    val fileInfo: FileInfo
    val streamConfig: StreamConfig
    val saveDir: File
    val diskStore: DiskStore
    val pieceStore: PieceStore
    val peerPool: PeerPool
    val trackers: TrackerList
    val cacheDir: File
    val storageRoot: StorageRoot
    val peerSet: PeerSet
    val maxConnections: Int
    val pieceMap: PieceMap
    val alertRouter: AlertRouter
    val cacheStore: CacheStore
    val piecePicker: PiecePicker
    val hashChecker: HashChecker
    var resumeData: ResumeData
    val bufferGauge: Gauge
    val requestCounter: Counter
    val sequential: Boolean
    val uiState: UiState
    val rateLimiter: RateLimiter
    val engineConfig: EngineConfig
    val hashFailCounter: Counter
    val seekCounter: Counter
    val stallCounter: Counter
    val pieceCache: PieceCache
    val peerGauge: Gauge
    val queueGauge: Gauge
    val readLatency: Histogram
    val retryCounter: Counter
    val speedGauge: Gauge
    val windowGauge: Gauge
    val writeLatency: Histogram
    val evictionCounter: Counter
    val directoryPieceSelection: Boolean
    val eventChannel: EventChannel
    val blockMap: BlockMap
    val networkMonitor: NetworkMonitor
    val eventLock: Any
    val stateFlow: MutableValue
    /**
     * A ConcurrentHashMap key set allows concurrent add and remove without external locking. add
     * returns false when the piece index is already present, so a duplicate insert leaves the set
     * unchanged.
     */
    val bannedPeers: ConcurrentHashMap.KeySetView<Int, Boolean>
    /**
     * LinkedHashSet keeps insertion order but is not synchronized, so it needs a lock whenever
     * more than one thread reaches it.
     */
    val ignoredPeers: LinkedHashSet<Int>
    val bytesRead: AtomicLong
    val alertChannel: EventChannel
    val resumeLock: Any
    val cacheHits: CacheCounter
    val flushTask: TaskSlot
    val cacheMisses: CacheCounter
    val httpSource: HttpSource
    val speedMeter: SpeedMeter
    @Volatile var secondaryStreamReader: StreamReader
    @Volatile var readPosition: Long
    @Volatile var readLimit: Long
    val streamBuffer: StreamBuffer
    val streamClock: StreamClock
    val requestQueue: RequestQueue
    val eventLog: EventLog
    val priorityTable: PriorityTable
    val playerBridge: PlayerBridge
    val pieceTimer: PieceTimer
    val pendingPieces: ConcurrentHashMap.KeySetView<Int, Boolean>
    val hashFailedPieces: ConcurrentHashMap.KeySetView<Int, Boolean>
    val holdersLock: Any
    val playerListener: PlayerListener
    val storageWriter: StorageWriter
    val tickTimer: Timer
    val announceTask: TaskSlot
    var pendingResult: Any?
    val progressFlow: MutableValue
    val readAhead: ReadAhead
    val writeQueue: WriteQueue
    /**
     * ReentrantLock lets the thread that holds it lock again. Each lock() needs a matching
     * unlock(), normally in a finally block, or other threads block forever.
     */
    val writeLock: ReentrantLock
    val dataIndex: DataIndex
    val deadlineTable: DeadlineTable
    val haveTracker: HaveTracker
    val stallDetector: StallDetector
    val cacheSizeSetting: SettingValue
    val startupGate: StartupGate
    @Volatile var pendingPhase: SessionPhase
    @Volatile var phaseChanged: Boolean
    val initialPhase: SessionPhase
    val phaseListener: PhaseListener
    val logger: Logger
    val cacheIndex: CacheIndex
    val fileMapper: FileMapper
    /**
     * Only the read-only Set interface is exposed here, so this field gives no way to add to or
     * remove from the set.
     */
    val completedPieces: Set<Int>
    @Volatile var forgottenPieces: Set<Int>
    /**
     * HashSet is neither ordered nor synchronized.
     */
    val blockBitmap: HashSet<Int>
    /**
     * LinkedHashMap iterates keys in insertion order, and re-putting an existing key keeps its
     * original position.
     */
    val pieceDeadlines: LinkedHashMap<Int, Long>
    val advanceLock: Any
    val openReaders: AtomicInteger
    /**
     * CopyOnWriteArrayList copies its array on every add or remove. Iteration works on a snapshot
     * and never throws ConcurrentModificationException, so a listener removed during dispatch
     * still receives the event in progress.
     */
    val listeners: CopyOnWriteArrayList<TorrentListener>
    val headPieces: LinkedHashSet<Int>
    val peerStats: PeerStats
    val webSeeds: WebSeedPool
    val chunkReader: ChunkReader
    @Volatile var activeReaders: Int
    val bandwidthGauge: BandwidthGauge
    val pieceLedger: PieceLedger
    val readyLatch: SyncLatch
    val pollTask: ScheduledTask
    val progressReporter: ProgressReporter
    val speedFlow: MutableValue
    /**
     * compareAndSet(false, true) on these flags succeeds for exactly one caller, which lets a step
     * run once even when several threads race to it.
     */
    val started: AtomicBoolean
    val stopped: AtomicBoolean
    val metadataFetcher: MetadataFetcher
    val retryPolicy: RetryPolicy
    val bufferSizeSetting: SettingValue
    val flushScheduler: FlushScheduler
    @Volatile var cachedResult: Any?
    val swarmView: SwarmView
    val verifyTask: TaskSlot
    val closingHook: ClosingHook
    val saveTask: ScheduledTask
    val resumeTask: TaskSlot
    val taskQueue: TaskQueue
    val closeLatch: SyncLatch
    val name: String
    val createdAt: Long
    @Volatile var pendingRead: PendingRead
    @Volatile var streamSnapshot: StreamSnapshot
    val ffmpegDecoder: d_2
    val readRequest: ReadRequest
    val storageLayout: StorageLayout
    val requestedRanges: RangeSet
    val byteWindow: ByteWindow
    val sessionStats: SessionStats
    @Volatile var protectedPieces: Set<Int>
    @Volatile var peerCount: Int
    val piecePriorities: PiecePriorities
    val uploadPolicy: UploadPolicy
    val secondaryCacheHandle: CacheHandle
    /**
     * Like started and stopped, closedOnce admits one winner of compareAndSet(false, true), and
     * later callers get false.
     */
    val closedOnce: AtomicBoolean
    val watchdogTimer: Timer
    val peersFlow: MutableValue
    val lastActivity: AtomicLong
    val stateLock: Any
    @Volatile var statusMessage: String
    @Volatile var closeAction: Any?
    @Volatile var lastSnapshot: Any?
    var lastStallTime: Long
    val errorFlow: MutableValue
    val announceState: AnnounceState
    val cacheEvictions: CacheCounter
    val peerFilter: PeerFilter
    val downloadedRanges: RangeSet
    val verifiedRanges: RangeSet
    val verifyQueue: VerifyQueue
    val uploadedBytes: AtomicLong
    val downloadedBytes: AtomicLong
    @Volatile var lastSeekTime: Long
    val streamStats: StreamStats
    @Volatile var lastPlayerSample: Long
    val bufferFlow: MutableValue
    val streamWatcher: StreamWatcher
    val cleanupTask: CleanupTask
    val cacheSweeper: CacheSweeper
    /**
     * AtomicInteger increments are atomic but wrap from Int.MAX_VALUE to Int.MIN_VALUE on
     * overflow.
     */
    val retryCount: AtomicInteger
    val flushPending: AtomicBoolean
    val pieceLength: Long
    val activeFiles: ConcurrentHashMap.KeySetView<Int, Boolean>
    /**
     * shutdownStarted follows the same single-winner pattern as closedOnce.
     */
    val shutdownStarted: AtomicBoolean
    /**
     * AtomicReference.compareAndSet compares by identity (===), not equals, so an equal but
     * distinct object will not match the expected value.
     */
    val pendingError: AtomicReference<Any?>
}
