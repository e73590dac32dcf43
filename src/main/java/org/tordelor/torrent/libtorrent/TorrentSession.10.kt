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
package org.tordelor.torrent.libtorrent

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.tordelor.common.platform.Platform
import org.libtorrent4j.swig.torrent_handle

class TorrentSession : qc.z0_2, TorrentSessionApi {
  companion object

  @Volatile var isStarted: Boolean = false
  @Volatile var pendingSelection: Pair<*, *>? = null
  @Volatile var lastPayloadSample: ae.i_2? = null
  @Volatile var storageUnavailable: Boolean = false
  var createdAt: Long = 0L
  /**
   * Holds the checking flag from the previous tick, so the loop can log only when a recheck starts
   * or finishes.
   */
  @Volatile var isChecking: Boolean = false
  @Volatile var pendingJob: kotlin.ranges.LongRange? = null
  @Volatile var cacheEntry: rc.k_2? = null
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
  /**
   * Incremented at the top of every iteration, including one that ends in handleLost, so it can be
   * one ahead of pollCount.
   */
  @Volatile var tickCount: Long = 0L
  @Volatile var isPaused: Boolean = false
  var diskFailure: DiskFailure? = null
  @Volatile var lastProgressAt: Long = 0L
  /**
   * These three timings are zeroed just before the release and disk step and read into TickTimings
   * afterwards, so they report only time added between those two points.
   */
  var tickReadMs: Long = 0L
  @Volatile var bufferPlan: BufferPlan? = null
  @Volatile var isReleased: Boolean = false
  var tickWriteMs: Long = 0L
  var isAttached: Boolean = false
  var tickHashMs: Long = 0L
  @Volatile var fileSelection: wc.j2_2? = null
  @Volatile var lastSeekAt: Long = 0L
  var label: String? = null
  var hasLoggedStart: Boolean = false
  @Volatile var isClosing: Boolean = false
  @Volatile var initialStatusApplied: Boolean = false
  @Volatile var lastResumeSaveAt: Long = 0L
  val handle: ae.w_2
  val engine: TorrentEngine
  val cacheManager: rc.u2_2
  val config: qc.n0_2
  val infoHash: String
  val fileIndex: Int
  val pieceLength: Int
  val pieceReleaser: PieceReleaser?
  val pieceLayout: wc.h0_2
  val resumeFile: File
  val observer: SessionObserver
  val cacheStore: rc.c3_2
  val bandwidth: BandwidthPolicy
  val uploadPolicy: UploadPolicy
  val streamServer: jd.d2_2
  val slowTickMonitor: ae.s_2
  val priority: Int
  val notifier: SessionNotifier
  val alertDispatcher: AlertDispatcher
  val pieceIndex: PieceIndex
  val onProgress: Function1<Any?, Any?>
  val onClosed: Function0<Any?>
  val mediaSource: f0.v_2
  val headerProbe: HeaderProbe
  val preparationLoanPoll: Function2<Any?, Any?, Any?>
  val onStatus: Function1<Any?, Any?>
  val isPreview: Boolean
  val diskScope: CoroutineScope
  val swarmTracker: SwarmTracker?
  @Volatile var startedAtMs: Long = 0L
  val healthClassifier: wc.k4_2
  val peerRegistry: PeerRegistry
  val peerStatsCollector: PeerStatsCollector
  val statusMode: a5.r0_2
  val resumeSaveThrottle: ResumeSaveThrottle
  val connectivity: ConnectivityMonitor
  @Volatile lateinit var sessionMode: qc.l0_2
  val readerPool: ReaderPool
  @Volatile var pinnedPieces: Set<*>? = null
  val requestedPieces: HashSet<*>
  val stallState: StallState
  val closed: AtomicBoolean
  val releaseRequested: AtomicBoolean
  val memoryReleaser: MemoryReleaser?
  val piecePlanner: PiecePlanner
  val bufferMonitor: BufferMonitor?
  val trackers: TrackerSet
  val settings: SessionSettings
  val progressStore: yb.i_2
  val healthState: kotlinx.coroutines.flow.MutableStateFlow
  val displayName: String
  val totalSize: Long
  @Volatile lateinit var streamState: StreamState
  @Volatile var lastHealth: wc.x_2? = null
  val peerEvents: androidx.media3.decoder.ffmpeg.d_2
  val dhtAnnouncer: DhtAnnouncer
  val sleepDetector: SleepDetector
  val healthLogThrottle: HealthLogThrottle
  val diskFailureDetector: DiskFailureDetector
  val finishLedger: FinishLedger
  @Volatile var wantedFiles: Set<*>? = null
  val rateClock: RateClock
  val swarmStallDetector: SwarmStallDetector
  val scope: kotlinx.coroutines.CompletableJob
  val bytesServed: AtomicLong
  @Volatile var pendingSeek: Any? = null
  var lastSaveAt: Long = 0L
  val bytesRead: AtomicLong
  @Volatile var lastDataAt: Long = 0L

  /**
   * Polls the torrent status once a second while the coroutine is active, updating health,
   * counters and diagnostics. The native status object is released after every tick.
   */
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
      if (!handle.m()) {
        handleLost()
        return
      }
      // statusMs spans only the native status call, and statusStart is also the time
      // diskFailureDetector receives.
      val statusStart = Platform.current().currentTimeMillis()
      val status = runCatching {
        // statusMode.a chooses between the default flag set ae.w_2.r and extendedStatusFlags().
        if (!statusMode.a) handle.r(ae.w_2.r) else handle.r(extendedStatusFlags())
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
          status.h() == ae.y_2.CHECKING_FILES || status.h() == ae.y_2.CHECKING_RESUME_DATA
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
        if (statusMode.c(checking)) {
          applyStatusMode(status)
          if (statusMode.a && !isStopping()) {
            applyStartupStatus(status, pollCount + 1L)
            syncPieceStates(status)
            initialStatusApplied = true
            if (sessionMode == qc.l0_2.Playback) {
              startPlayback(pollCount + 1L)
            }
          }
        }
        // In memory storage mode pieces are released before the snapshot is built; a failure is
        // logged rather than thrown, and the time spent is counted either way.
        val memoryReleaseMs = if (!isStopping() && storageMode() == qc.m0_2.Memory) {
          val releaseStart = Platform.current().currentTimeMillis()
          runCatching {
            val releaser = pieceReleaser
            if (releaser != null && releaser.enabled) {
              releaser.release()
            }
            memoryReleaser?.onTick(status.h.num_peers, checking)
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
        val payload = status.i()
        val snapshot = TickSnapshot(
          poll,
          status.k(),
          status.b(),
          payload,
          status.j(),
          status.h.num_peers,
          status.d(),
          status.f(),
          status.a(),
          millisSince(lastDataAt),
          stalled,
          swarmStalled,
          stallCount,
          peerStats.connected(),
          peerStats.connecting(),
          checking,
          peerRegistry.size(),
          status.g(),
          startNanos,
        )
        updateRates(rateElapsed, snapshot.downloadRate())
        swarmStallDetector.onPeers(snapshot.peers())
        // While metadata is still downloading, a copy with metadataReady = false is used for this
        // tick and streamState itself is left unchanged.
        val state = if (status.h() == ae.y_2.DOWNLOADING_METADATA) {
          streamState.copy(metadataReady = false)
        } else {
          streamState
        }
        val baseStatus = m1.d_2.X(state, snapshot, wc.m4_2.a)
        val finished = status.h() == ae.y_2.FINISHED || status.h() == ae.y_2.SEEDING
        // When the call on checking and finished returns a value, that value becomes the health
        // and healthClassifier.d() is called; otherwise the classifier works out health from
        // wall-clock time, baseStatus, connectivity, network state and stream progress.
        val health = b4.h_2.o0(checking, finished)?.also { healthClassifier.d() }
          ?: healthClassifier.a(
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
        if (health is wc.l4_2) {
          if (healthChanged) {
            val msg = ab.l_2.u(
              health.a().toString(),
              status.h().toString(),
              baseStatus.b(),
              baseStatus.a(),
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
        if (storageMode() == qc.m0_2.Disk) {
          diskScope.launch { refreshDiskUsage() }
        }

        val error = status.c()
        // When error.a() is false, 0 is passed in place of the error value.
        val errorValue = if (error.a()) error.a else 0
        val paused = flagsOf(status)?.isPaused() ?: false
        val failure = diskFailureDetector.check(errorValue, statusStart, paused)
        // Only a failure that differs from the last recorded one is logged; diskFailure keeps the
        // most recent non-null failure and is never cleared here.
        if (failure != null && failure != diskFailure) {
          diskFailure = failure
          val msg = "Torrent stopped by disk failure: infoHash=" + infoHash +
            " cause=" + failure.cause() + " errc=" + error.a + " " + (error.c as String) +
            " flags=" + flagsOf(status)
          Platform.current().log(nb.LogLevel.Warn, "TorrentSession", msg, null)
        }
        // storageUnavailable takes precedence over both the disk failure and the computed health
        // in the status handed to healthState.
        healthState.l(
          m1.d_2.X(
            state,
            snapshot,
            if (storageUnavailable) {
              wc.l4_2(wc.d0.StorageUnavailable)
            } else {
              pc.j0_2.y(failure, o7.g_2.U(cacheManager.A().value as Boolean, health))
            },
          ),
        )
        // The payload sample is stamped with the nanoTime taken after peer stats and stall checks,
        // not with startNanos.
        lastPayloadSample = ae.i_2(payload, tickNanos)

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
          runCatching { (handle.h as torrent_handle).force_dht_announce() }
        }

        if (sessionMode != qc.l0_2.Download && swarmTracker != null) {
          // A registered swarm listener always has an incompatible type here.
          if (tc.a_2.a.get() != null) {
            throw ClassCastException()
          }
        }
        if (sessionMode == qc.l0_2.Playback) {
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
              val dhtLine = m1.d_2.J(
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
            if (storageMode() == qc.m0_2.Disk) {
              val releaser = pieceReleaser
              if (releaser != null && releaser.enabled) {
                releaser.release()
              }
            }
            val plan = if (hasActivePlan()) piecePlanner.currentPlan() else null
            bufferMonitor?.update(checking, snapshot.peers(), plan)
            if (storageMode() == qc.m0_2.Disk) {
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
          val slowTick = slowTickMonitor.d(tickMs, timings)
          if (slowTick != null) {
            Platform.current().log(nb.LogLevel.Warn, "TorrentSession", "$slowTick infoHash=$infoHash", null)
          }
          if (sessionMode == qc.l0_2.Playback) {
            val cadence = slowTickMonitor.c(tickEnd, tickMs)
            if (cadence != null) {
              Platform.current().log(nb.LogLevel.Info, "TorrentSession", "$cadence infoHash=$infoHash", null)
            }
          }
        }
      } finally {
        // Deletes the native status object returned by handle.r, which otherwise would not be
        // released.
        status.h.delete()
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
}
