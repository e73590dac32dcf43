/*
 * Runs one torrent file's transfer from preparation to playback, covering disk flushing, storage
 * quota steps, playback holds and the end of the punch advance. onLoadingStarted sets a write
 * budget and arms a deadline slot. startSession later clears that slot and lifts the budget when
 * it turns a preparation into playback. Mutual exclusion comes from several locks: prepareMutex
 * serializes startSession, stateLock guards the open and displaced checks together with
 * quotaSession, playbackLock guards playbackHeld, and the instance monitor guards advanceWindow
 * and revokeLogged. acquireHold and revokePunchAdvance update the shared state by copying it.
 */
package org.tordelor.torrent.libtorrent

import app.cache2.AppContext
import app.cache2.CacheRegistry
import app.cache3.AdvanceWindow
import app.cache3.FileLayout
import app.cache3.GrowthMode
import app.holds.HolderRegistry
import app.libtorrent.HandleMode
import org.libtorrent4j.TorrentHandle
import app.playback.PlaybackStarter
import app.support.SessionRef
import app.time.monotonicNow
import app.torrent2.OwnerPurpose
import app.torrent2.StorageHandle
import app.torrent2.TorrentEngineConfig
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeoutOrNull
import org.tordelor.common.platform.Platform
import nb.LogLevel

class TorrentSession(
    val infoHash: String,
    internal val config: TorrentEngineConfig,
    private val handle: TorrentHandle,
    private val administration: LibTorrentSession,
    private val cacheRegistry: CacheRegistry,
    val fileIndex: Int,
    private val fileSelection: FileSelection?,
    private val fileLayout: FileLayout,
    internal val cacheDir: File,
    private val cacheActivation: AppContext,
    private val onStartEngine: () -> Unit,
    private val priorityGeneration: StateFlow<Int>,
    private val holders: HolderRegistry,
    private val growthBrake: BrakeLimiter,
    private val advanceLimiter: AdvanceLimiter,
    private val bridgeQuota: BridgeQuota?,
    private val poolQuota: PoolQuota?,
    private val playbackStarter: PlaybackStarter,
    private val punchState: PunchState,
    override val totalLength: Long,
) : app.torrent2.TorrentSession, TorrentListener {

    companion object

    /** Serializes [startSession] runs. */
    private val prepareMutex: Mutex = Mutex()

    /**
     * Held while startSession checks isOpen and displaced and creates quotaSession, and again when
     * it clears that job and completes it.
     */
    private val stateLock: Any = Any()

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
     * startSession requires Playback here when there is no preparation to convert, and sets
     * Playback when the conversion succeeds.
     */
    @Volatile
    var purpose: OwnerPurpose? = null

    /**
     * Must be assigned before acquireHold or revokePunchAdvance runs, because both read it to make
     * a copy.
     */
    @Volatile
    lateinit var state: SessionState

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
                        administration.memoryPool.pendingWriteBytes(handle),
                        administration.memoryPool.failedWrites(handle),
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
        administration.memoryPool.setWriteBudget(handle, totalBytes)
        val ref = SessionRef(this)
        val pieceLength = fileLayout.pieceLength
        val graceMs = config.deadlineGraceMs
        // The fourth argument is twice the piece length, so a piece length of 262144 gives 524288.
        deadlineSlot = BudgetAdjuster(ref, pieceLength, totalBytes, pieceLength * 2L, graceMs, Platform.current()::elapsedRealtime)
    }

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
                    administration.memoryPool.setWriteBudget(handle, -1L)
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
                        ignorePiecesBeyond(handle.torrentInfo().swig.num_pieces())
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
}
