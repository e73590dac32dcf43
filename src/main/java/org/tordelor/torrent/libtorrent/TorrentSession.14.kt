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
package org.tordelor.torrent.libtorrent

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantLock

import kotlinx.coroutines.flow.MutableStateFlow
import org.tordelor.common.platform.Platform

import binding.FlushedPieces
import binding.Grant
import binding.StatusPoll
import org.libtorrent4j.TorrentHandle
import cache.AdmissionWindow
import app.cache2.CacheManager
import caching.KeyedCache
import callbacks.EntryUpdate
import loaders.QueueLoad
import nb.LogLevel
import pieces.GrantStatus
import pieces.PieceLayout
import pieces.PiecePriority
import pieces.PriorityChange
import pieces.PunchState
import pieces.PunchTracker
import pieces.StatusDefaults
import routing.ReaderTargets
import session.NoPieceRead
import session.PieceRead
import session.SessionConfig
import session.SessionInfo
import session.SessionMode
import session.SessionStatus
import session.StreamSession
import status.buildStatus
import tasks.QueueTask
import tracking.TransferStats

/**
 * Every constructor parameter is a collaborator or fixed input that this session reads. The class
 * serves both as a StreamSession and as a PieceSource.
 */
internal class TorrentSession(
    internal val handle: TorrentHandle,
    internal val cacheManager: CacheManager,
    private val config: SessionConfig,
    internal val infoHash: String,
    private val pieceCount: Int,
    private val cacheSettings: CacheSettings?,
    private val pieceLayout: PieceLayout,
    private val accounting: Accounting,
    private val cacheDir: File,
    val current: TransferStats,
    private val grant: Grant,
    internal val admissionWindow: AdmissionWindow,
    private val leftoverQueue: LeftoverQueue,
    private val ledger: CreditLedger,
    val alertFilter: PinRegistry?,
    private val nowProvider: () -> Long,
    private val onGrant: (Set<Int>, GrantRequest?) -> Unit,
    private val skipLeftoverCheck: Boolean,
    private val closed5: PieceAvailability,
    private val growthBrake: GrowthBrake,
    private val sessionInfo: SessionInfo,
    private val homeTracker: HomeTracker,
    private val seenPieces: Set<Int>,
    private val peerStats: PeerStats,
    private val requestLog: RequestLog,
    private val alertBridge: AlertBridge,
    private val extentIndex: ExtentIndex,
    private val homeFill: HomeFill,
    private val gate: PieceGate,
    private val admissionState: AdmissionState?,
    private val statusFlow: MutableStateFlow<SessionStatus>,
    private val sessionTag: String,
    private val decoderBridge: androidx.media3.decoder.ffmpeg.d_2,
    private val fileIndex: FileIndex,
    private val pieceCache: PieceCache,
    private val pacingState: PacingState,
    private val parent: kotlinx.coroutines.CompletableJob,
    private val playerBuffer: PlayerBufferRing,
    private val punchTracker: PunchTracker,
    private val sessionScope: kotlinx.coroutines.Deferred<*>
) : StreamSession, PieceSource {

    // buildPlan skips the pieces of this flight and uses its selection to count ready pieces and
    // to build the read-ahead plan.
    @Volatile var singleFlight: ReadFlight? = null
    // buildPlan adds these pieces only to the player skip set. They are not part of the set given
    // to persistMemoryPool.
    @Volatile var trailingFlight: ReadFlight? = null

    @Volatile
    var bufferWindow: kotlin.ranges.LongRange? = null
    // refreshConfig wraps this value in a StatusSnapshot when it rebuilds the status.
    private var bufferWindow2: Long = 0L
    private var startOffset = 0L

    // buildPlan treats start targets as buffering only once this is true. markStarted sets it, and
    // no shown code clears it.
    @Volatile var started: Boolean = false
    var hooks: SessionHooks? = null
    @Volatile var readPosition: Long = 0L
    var readLimit: Long = 0L
    @Volatile var activeWindow: PeerWindow? = null
    var lastPollAt: Long = 0L
    var lastFlushAt: Long = 0L
    @Volatile var lastPunchAt: Long = 0L
    var label: String? = null
    // Holds the last revoked flag, so setPunchState logs only when that flag flips.
    private var paused2: Boolean = false
    @Volatile private var bucket: PunchState? = null
    @Volatile internal var pieceLayoutConfig: LayoutConfig? = null
    @Volatile var draining: Boolean = false
    // When true, setEnabled has no effect and isActive returns false.
    @Volatile private var closed: Boolean = false

    private val lock = Any()
    // Insertion order makes lastOrNull the most recently added offset. offsetsVersion is read
    // under the same lock, so the offset and its version stay paired.
    private val trackedOffsets = LinkedHashSet<Long>()
    private val offsetsVersion = AtomicLong()
    @Volatile var bytesRead: Long = 0L
    @Volatile var bytesWritten: Long = 0L
    // releasePinnedPieces holds this lock while it filters pinned pieces and submits the Ignore
    // changes.
    private val cacheLimit: ReentrantLock = ReentrantLock()
    @Volatile var state: SessionMode? = null
    // These pieces are always in the plan's skip set, and releasePinnedPieces never sets them to
    // Ignore.
    @Volatile private var protectedPieces: Set<Int> = emptySet()
    // This is a plain HashSet. buildPlan reads it while buffering and adds the pieces that are
    // still needed to the granted start set.
    private val requestedPieces = HashSet<Int>()
    val peerWindows = CopyOnWriteArrayList<PeerWindow>()
    @Volatile var pendingResult: Any? = null
    @Volatile lateinit var sessionState: SessionState
    // releasePinnedPieces swaps this set for an empty one and unpins the pieces it held.
    @Volatile private var stateLock2: Set<Int> = emptySet()
    // Only the player skip set uses this, so these pieces are still persisted and can still be
    // counted as ready.
    @Volatile private var excludedPieces: Set<Int> = emptySet()
    @Volatile private var leftoverPieces: Set<Int> = emptySet()
    // Zero or a negative value means estimateInterval has no estimate to return.
    @Volatile private var intervalNanos: Long = 0
    private val pendingTasks = AtomicInteger()

    // The plan is built in stages. First come reader targets and the snapshot. Next, each window
    // is split. Then the skip sets are formed and start pieces are granted. Last, the counts, the
    // completion order and the optional read-ahead plan are assembled.
    private fun buildPlan(settings: CacheSettings, context: kotlinx.coroutines.CompletableJob): PiecePlan {
        val active = getRateLimiter().entries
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
                readPieceState()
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
            started && !channelTransform.isEmpty() && getRateLimiter().entries.isEmpty()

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
            (j.registry.entries as ConcurrentHashMap<Any, Any>).computeIfPresent(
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
        val c = punch.revoked
        if (c != paused2) {
            paused2 = c
            val message = "Punch advance ${if (c) "revoked" else "restored"}: infoHash=$infoHash " +
                "pending=${gate.pendingCount()} credited=${punch.credited} stalledTicks=${punch.stalledTicks}"
            Platform.current().log(LogLevel.Info, "TorrentSession", message, null)
        }
    }

    // The pinned set is cleared and pacing holding is turned off before the early return, so
    // pacing is updated even when nothing is pinned.
    private fun releasePinnedPieces() {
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
    private fun describePlayerBuffer(playbackPa: Long): String {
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
        state == SessionMode.Download && !growthBrake.isEngaged() && !closed && canStream()

    fun refreshConfig() {
        // Clears the dirty flag before publishing. If sessionState was never assigned, the
        // lateinit access throws.
        sessionState = sessionState.copy(dirty = false)
        statusFlow.value = buildStatus(sessionState, StatusSnapshot(bufferWindow2), StatusDefaults)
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
                queued.filterNot { it >= 0 && it < flushed.bits.size() && flushed.bits.get_bit(it) }
            } finally {
                flushed.bits.delete()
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
}
