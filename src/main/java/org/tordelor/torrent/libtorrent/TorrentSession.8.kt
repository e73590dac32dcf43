/*
 * Streams a single file of a torrent through a libtorrent handle, keeping piece priorities,
 * stop-point fills, read-ahead logging, peer event counts and download rate samples together in
 * one session object. Flag changes on the handle are made under handleLock, and the release latch
 * and the stopped flag tell running work when to give up. Losing storage pauses the handle, trips
 * the latch and marks the state Dead, so ensureRange and stop-point fills then stop. closeSession
 * needs a set order: wait for outstanding work, clear deadlines, restore priorities, persist
 * resume data, and only then release the handle.
 */
package org.tordelor.torrent.libtorrent

import engine.RateSnapshot
import org.libtorrent4j.TorrentFlags
import org.libtorrent4j.TorrentHandle
import estimate.IndexProbe
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import org.tordelor.common.platform.Platform
import org.libtorrent4j.swig.torrent_handle
import nb.LogLevel
import playback.PlaybackBridge
import policy.BoundedSearch
import policy.HeadPlan
import policy.IndexEstimate
import policy.IndexUnavailable
import policy.PhaseTracker
import policy.PieceLayout
import app.cache3.PieceRange
import policy.PriorityMode
import policy.SearchAborted
import policy.StorageError
import policy.UnavailableReason
import session.RateSample
import session.SessionCallbacks
import session.SessionState
import session.SessionStatus
import session.StreamMode
import session.TorrentStream
import speed.SpeedMonitor
import stats.SpeedReport
import timing.RateClock
import cache.BlockCache

class TorrentSession : TorrentStream, PeerEventSink {
    companion object

    @Volatile
    var windowBytes: Long

    @Volatile
    var targetBytes: Long

    /**
     * Time in Platform.elapsedMillis of the last full ahead-window log, used to keep those logs at
     * least 60000 ms apart.
     */
    var lastWindowLogMs: Long

    /**
     * Last exhausted/shortfall/punchWait triple that was logged; it starts as null, so the first
     * enabled call always logs the signals.
     */
    var lastAheadSignals: Triple<Boolean, Boolean, Boolean>?

    var punchWait: Boolean

    var openAttempts: Int

    @Volatile
    var released: Boolean

    @Volatile
    var lastRateSample: RateSample?

    @Volatile
    var lastRateSnapshot: RateSnapshot?

    @Volatile
    var storageLost: Boolean

    var lastRange: PieceRange?

    @Volatile
    var pieceWindow: kotlin.ranges.LongRange?

    var lastStallMs: Long

    var lastPollMs: Long

    @Volatile
    var headReady: Boolean

    var listener: SessionListener

    @Volatile
    var bytesRead: Long

    @Volatile
    var requestedRange: PieceRange?

    @Volatile
    var lastReadOffset: Long

    var lastCloseReason: String?

    var finished: Boolean

    /**
     * The probe in estimateIndex reads this plan, and its range is checked against pieces reported
     * as missing.
     */
    @Volatile
    var headPlan: HeadPlan?

    @Volatile
    var stopped: Boolean

    val handle: TorrentHandle
    val config: SessionConfig
    val callbacks: SessionCallbacks
    val infoHash: String
    val fileIndex: Int
    val pieceSize: Int
    val metadata: TorrentMetadata
    val layout: PieceLayout
    val bandwidth: BandwidthGate
    val stopPoints: StopPointState
    val speedMonitor: SpeedMonitor
    val packStore: PackStore
    val stopPointCoordinator: StopPointCoordinator
    val indexCache: f0.v_2
    val pattern: y9.g_2
    val clock: Function0<Any?>
    val wallClock: Function0<Any?>
    val managed: Boolean
    val readGate: ReadGate?
    val fileConfirmations: ConcurrentHashMap.KeySetView<kotlinx.coroutines.CompletableDeferred<*>, Boolean>
    val coroutineScope: CoroutineScope
    val completion: PieceCompletion
    val playback: PlaybackBridge
    val eventChannel: ea.h_2
    val releaseLatch: ReleaseLatch
    val deadlines: DeadlineScheduler
    /**
     * Serializes pause and unpause of the handle between onStorageLost and resumeIfPaused.
     */
    val handleLock: ReentrantLock
    val rateClock: RateClock
    val fillScheduler: FillScheduler

    @Volatile
    var mode: StreamMode

    val sessionStats: SessionStats

    @Volatile
    var selectedFiles: Set<Int>?

    val pendingFiles: HashSet<Int>
    val packReleaser: PackReleaser
    val growthBrake: GrowthBrake
    val aheadWindow: AheadWindow
    val blockCache: BlockCache
    val resumeStore: ResumeStore
    /**
     * Rises by one on every onStorageLost call, so a repeated loss is counted again.
     */
    val storageLossCount: MutableStateFlow<Long>
    val state: MutableStateFlow<SessionState>
    /**
     * Time bound passed to BoundedSearch for each index estimate.
     */
    val estimateTimeoutMs: Long

    @Volatile
    var readAhead: ReadAheadStatus

    val openState: OpenState
    val resumeGate: ResumeGate
    val peerEvents: PeerEventCounter

    @Volatile
    var activeFiles: Set<Int>?

    val ledgerLogged: AtomicBoolean
    val stateLock: Any

    @Volatile
    var lastError: String?

    @Volatile
    var pendingResult: Any?

    var lastPersistMs: Long
    val lazyProbe: Lazy<Any?>
    /**
     * Ring of the last 64 rate samples, written by onRateSample under the history's monitor.
     */
    val rateHistory: RateHistory
    val phaseTracker: PhaseTracker
    val closing: AtomicBoolean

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
            latch.released = true
            latch.condition.signalAll()
        }
        storageLossCount.update { it + 1L }
        state.update {
            it.copy(status = SessionStatus.Dead, storageError = StorageError.StorageUnavailable)
        }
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
                (handle.nativeHandle as torrent_handle).clear_piece_deadlines()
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
            persistResume("close")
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

    fun logPackLedger(pollMs: Long) {
        val ledger = packStore.ledger
        val files = ledger.files
        val leftover = ledger.leftover
        // An empty ledger does not set the flag, so a later call that finds entries can still log.
        if (files.isNotEmpty() || leftover.isNotEmpty()) {
            // Logged once per session.
            if (ledgerLogged.compareAndSet(false, true)) {
                val entries = ledger.files.values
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
}
