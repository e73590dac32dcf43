/*
 * Runs one torrent's streaming session on a native libtorrent engine. It counts holders and closes
 * the session when the last one leaves, and it reshapes piece priorities by turning piece sets
 * into PieceRequest lists passed to submitRegionTask. releasePieces, applyBrakeZone and
 * zeroUndesiredPieces read wantedPieces, pieceTracker and the read window together, so they all
 * run under stateLock. Engine callbacks arrive through EngineListener and only update volatile
 * fields or atomic state. Reads are serialized by a coroutine Mutex.
 */
package org.tordelor.torrent.libtorrent

import diagnostics.AlertDiagnostics
import dispatch.ScopeKey
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import limits.RateLimiter
import org.tordelor.common.platform.Platform
import org.libtorrent4j.swig.libtorrent_ext
import org.libtorrent4j.swig.torrent_handle
import app.cache3.PieceRange
import pieces.PieceRequest
import pieces.PieceUrgency
import pieces.PieceWindow
import nb.LogLevel
import session.HolderKind
import session.SessionConfig
import session.StorageMode
import session.TorrentSession
import org.tordelor.torrent.libtorrent.PieceBitfield
import hashing.HashUtil

class TorrentSession4 : TorrentSession, EngineListener {
    @Volatile var peerSnapshot: PeerSnapshot
    @Volatile var seekState: SeekState
    @Volatile var lastActivityMs: Long
    @Volatile var lastStallMs: Long
    var downloadBaseline: Long
    @Volatile var stalled: Boolean
    var lastSample: d9.q
    @Volatile var zeroPending: Boolean
    @Volatile var activeRange: kotlin.ranges.LongRange
    var uploadBaseline: Long
    var lastStatsMs: Long
    @Volatile var lastReadMs: Long
    var sessionScope: kotlinx.coroutines.CompletableJob
    @Volatile var closePending: Boolean
    var statsCollector: StatsCollector
    @Volatile var fillBuffer: FillBuffer?
    var lastFlushMs: Long
    @Volatile var readWindow: PieceWindow?
    var savePath: String
    var started: Boolean
    @Volatile var piecesTrimmed: Boolean
    val handle: ae.w_2
    val engine: TorrentEngine
    val config: SessionConfig
    val infoHash: String
    val fileIndex: Int
    val ownerId: Int
    val memoryStorage: MemoryStorage?
    val pieceRange: PieceRange
    val torrent: TorrentEntry
    val scopes: SessionScopes
    val peerMonitor: PeerMonitor
    var readTracker: ReadTracker
    val sequential: Boolean
    val bufferListener: BufferListener?
    val mutex: Mutex
    val bufferKey: BufferKey?
    val activeReaders: LinkedHashSet<Any>
    val pieceTracker: PieceTracker
    val readScheduler: ReadScheduler
    /**
     * Concurrent set, so callbacks can read it without stateLock; releasePieces removes released
     * unfinished pieces only after resetting their deadlines.
     */
    val deadlinePieces: ConcurrentHashMap.KeySetView<Int, Boolean>
    val stateLock: ReentrantLock
    val pieceBitfield: PieceBitfield
    val alertDiagnostics: AlertDiagnostics?
    @Volatile var currentHolder: HolderKind?
    val storageMode: StorageMode
    /**
     * count holds the number of holders, and -1 means the session is already released; sessions
     * decides whether a close is forced.
     */
    val holders: HolderCounters
    val alertFilter: AlertFilter
    @Volatile var pendingFiles: Set<Int>
    val announcedPieces: HashSet<Int>
    val bufferLock: Any
    val fileSelection: FileSelection
    val startupState: StartupState
    val dispatchKey: ScopeKey
    val totalSize: Long
    @Volatile var status: SessionStatus
    val throughput: ThroughputMeter
    /**
     * Protected pieces; each change replaces the whole set, so readers never see a half-updated
     * set.
     */
    @Volatile var wantedPieces: Set<Int>
    /**
     * count, generation and pending are only touched while synchronized on this object.
     */
    val playbackHolds: PlaybackHolds
    val rateLimiter: RateLimiter
    val layoutCache: Lazy<*>
    val statsCache: Lazy<*>
    val readAhead: ReadAhead
    /**
     * Guarantees the priority confirmation is logged and acted on only once.
     */
    val prioritiesLogged: AtomicBoolean
    val createdAtMs: Long
    /**
     * Holds a single deferred refresh, so a newer deferred request replaces an older one.
     */
    val pendingRefresh: AtomicReference<PriorityRefresh?>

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
                releaseDiskSpace("holder")
            }
            val key = bufferKey
            if (key != null) {
                // onDrained is sent only when no reader is still active.
                val empty = synchronized(activeReaders) {
                    activeReaders.isEmpty()
                }
                if (empty) {
                    bufferListener?.onDrained(key, null)
                }
            }
        }
        val scope = scopes.scopeFor(torrent.scopeKey)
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
            scope.h0()
            return
        }
        // Other holders remain, so any pending close is cancelled and the session stays open.
        if (left > 0) {
            closePending = false
            scope.h0()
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
            if (handle.m()) {
                val session = engine.nativeSession
                val nativeHandle = handle.h as torrent_handle
                val sessionPtr = session.b()
                try {
                    libtorrent_ext.memoryPoolDropOwner(sessionPtr, nativeHandle, owner)
                } finally {
                    // Runs in finally, so it follows session.b() even when the native drop throws.
                    session.C()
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
            setWantedPieces(wantedPieces - pieces)
            // An empty set skips the region task.
            if (pieces.isNotEmpty()) {
                val unfinished = pieces - pieceBitfield.completed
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
        val scope = scopes.scopeFor(torrent.scopeKey)
        val counters = holders
        // Setting -1 directly means a later releaseHolder returns without closing a second time.
        counters.count.set(-1)
        closeSession(scope, counters.sessions.get() > 1, true)
    }

    /**
     * Keeps every index except those with IGNORE priority that readPieceState does not contain;
     * any exception gives null, never a partial set.
     */
    fun wantedIndices(): Set<Int>? =
        runCatching {
            val state = readPieceState()
            val priorities = handle.o()
            val result = HashSet<Int>()
            for (index in priorities.indices) {
                if (!state.contains(index) && priorities[index] == ae.n_2.IGNORE) {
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
    suspend fun runLocked(request: ReadRequest): Long =
        mutex.withLock {
            withContext(NonCancellable) {
                serviceRead(request)
            }
        }

    fun zeroUndesiredPieces() {
        stateLock.withLock {
            // Does nothing until the file selection has been applied.
            if (fileSelection.applied) {
                // Trimming happens only when config enables it, storage is Memory and
                // piecesTrimmed is not yet set.
                if (config.trimMemoryPieces && storageMode == StorageMode.Memory && !piecesTrimmed) {
                    ignorePiecesBeyond(handle.s().a.num_pieces())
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
        status = status.copy(finished = true)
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
}
