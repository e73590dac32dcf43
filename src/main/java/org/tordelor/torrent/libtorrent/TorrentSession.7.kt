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
package org.tordelor.torrent.libtorrent

import brake.decideBrake
import budget.BrakeAction
import budget.CapLevels
import budget.DiskBudget
import budget.PieceGeometry
import budget.PieceMap
import budget.PieceSpan
import budget.PriorityMode
import app.cache3.ReleasePlan
import app.cache3.Thresholds
import budget.UsageMeter
import budget.WindowState
import claims.claimStateOf
import engine.CacheStatus
import engine.ClaimState
import engine.EngineConfig
import engine.ReleaseStatus
import engine.SessionPurpose
import engine.SessionView
import engine.StatusSnapshot
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import keys.cacheKey
import kotlinx.coroutines.flow.first
import nb.LogLevel
import org.tordelor.common.platform.Platform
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

/**
 * Session state is shared between trimCache and other callers, so most flags are volatile, and the
 * brake, the punch queue and the releaser are each guarded by their own monitor.
 */
class TorrentSession : SessionView, AlertSink {
    /**
     * Compared against the time needed to read to the end, which sets the slow flag when ahead
     * tracking is on.
     */
    @Volatile var runwayMs: Long
    @Volatile var lastSampleAt: Long
    /**
     * Overwritten on every pass that reaches the brake decision.
     */
    var punchPending: Boolean
    /**
     * Set when a recheck has ended and cleared when the brake engages or when a Hold rewrites the
     * zone, so the zeroed priorities are applied again after a recheck.
     */
    @Volatile var zoneRewritePending: Boolean
    /**
     * Stays true while passes see a recheck running; the next pass without a recheck turns it into
     * zoneRewritePending.
     */
    @Volatile var sawRecheck: Boolean
    @Volatile var pendingMark: Pair<*, *>?
    @Volatile var statusSnapshot: StatusSnapshot?
    @Volatile var stopped: Boolean
    var pinnedSpan: PieceSpan?
    @Volatile var paused: Boolean
    @Volatile var task: kotlin.ranges.LongRange?
    @Volatile var releaseReport: ReleaseReport?
    var lastTrimAt: Long
    @Volatile var lastWalkAt: Long
    @Volatile var lastPunchAt: Long
    @Volatile var warmedUp: Boolean
    /**
     * Holds the start time of the last pass that ran to the end; passes that return early leave it
     * unchanged.
     */
    @Volatile var lastReleaseAt: Long
    /**
     * Time taken by the most recent walkCache call, in milliseconds.
     */
    var walkMs: Long
    /**
     * Time taken by the most recent window release batch, in milliseconds.
     */
    var batchMs: Long
    /**
     * While null, no "behind" claim and no ahead plan is tried, and the pass cannot count as unmet
     * or starved.
     */
    @Volatile var readSpan: PieceSpan?
    @Volatile var lastReadAt: Long
    var lastError: String?
    var lastReason: String?
    var announced: Boolean
    /**
     * Playback passes return before doing any work while this is null.
     */
    @Volatile var playbackMap: PieceMap?
    @Volatile var punchQueueOnOpenDone: Boolean
    @Volatile var lastProgressAt: Long
    val handle: ae.w_2
    val host: SessionHost
    val cacheLedger: CacheLedger
    val engineConfig: EngineConfig
    val infoHash: String
    val fileIndex: Int
    val pieceCount: Int
    val profile: TorrentProfile?
    val geometry: PieceGeometry
    val dataFile: File
    val volumeProbe: VolumeProbe
    val diskUsage: DiskUsage
    val metrics: SessionMetrics
    val streamSource: StreamSource
    val streamFile: File
    /**
     * Returns the cached disk walk, whose ageMs widens the slack for bytes that may land after the
     * walk was taken.
     */
    val walkCache: () -> WalkSnapshot
    val settings: ae.s_2
    val streamIndex: Int
    val cachePolicy: CachePolicy
    val scope: SessionScope
    val configHolder: kotlinx.coroutines.CoroutineScope
    val alerts: AlertPump
    val peers: PeerRegistry
    var priorityPlan: PriorityPlan
    val onProgress: Function1<Any?, Any?>
    val onClosed: Function0<Any?>
    val sequential: Boolean
    val uiState: f0.v_2
    val resumeStore: ResumeStore
    val onReady: Function0<Any?>
    val onError: Function1<Any?, Any?>
    val memoryBacked: Boolean
    val events: ha.c_2
    @Volatile var availabilityMap: PieceMap?
    val health: HealthMonitor
    /**
     * Pieces in this set are reported as pinned to both planners.
     */
    val pinnedPieces: ConcurrentHashMap.KeySetView<Int, Boolean>
    val closeLatch: CloseLatch
    val deadlines: DeadlineScheduler
    @Volatile var purpose: SessionPurpose?
    val punchQueue: PunchQueue
    val packTracker: PackTracker
    /**
     * Rounded-up number of pieces covering the 10% headroom plus the configured reserve,
     * recomputed on each disk-backed playback pass.
     */
    @Volatile var reservePieces: Int
    val growthBrake: GrowthBrake
    val aheadTracker: AheadTracker
    val releaser: PieceReleaser
    val closing: AtomicBoolean
    val triggerGate: TriggerGate
    val pieceWatcher: PieceWatcher
    val retryState: RetryState
    val savePath: String
    val createdAt: Long
    @Volatile var sessionState: SessionState
    val decoder: androidx.media3.decoder.ffmpeg.d_2
    val reader: PieceReader
    val bytesRead: AtomicLong
    @Volatile var lastMessage: String?
    @Volatile var lastResult: Any?
    @Volatile var readPosition: Long
    val usageMeter: UsageMeter
    @Volatile var bytesPerMinute: Long
    val handleHolder: kotlinx.coroutines.Deferred<*>
    val started: AtomicBoolean
    val openedAtMs: Long
    /**
     * Pieces being read now are excluded from window releases.
     */
    val readingPieces: ConcurrentHashMap.KeySetView<Int, Boolean>

    companion object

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
                    plan = planBehindRelease(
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
        val engaged = synchronized(brake) { brake.engaged }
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
                val stillEngaged = synchronized(brake) { brake.engaged }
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
        val engagedAtEnd = synchronized(brake) { brake.engaged }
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
}
