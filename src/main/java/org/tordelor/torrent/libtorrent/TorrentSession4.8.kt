/*
 * Runs the streaming session for one torrent file over a native libtorrent handle. It turns seeks
 * into a planned piece window with readahead and measures cache headroom from the native memory
 * pool. It decides which owner purpose controls the handle, and it passes per-piece deadlines to
 * libtorrent while recording them in a deadline book and an optional monitor. Most changes run
 * under stateLock and stop early once closeSignal is closed or the session is released. Waiting
 * work (throttled seeks, foreground wakes, observer callbacks) is launched on the supplied scope,
 * while the shared piece sets link seek planning, deadline setting and readiness checks.
 */
package org.tordelor.torrent.libtorrent

import androidx.media3.decoder.ffmpeg.d_2
import bandwidth.BandwidthMeter
import app.tv.details.g1_2
import deadline.DeadlineBook
import diagnostics.TraceGate
import events.PieceEvent
import holder.Binding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import nb.LogLevel
import org.tordelor.common.platform.Platform
import metrics.MetricsHub
import nativebridge.HandleMode
import nativebridge.NativeHandle
import org.libtorrent4j.swig.libtorrent_ext
import org.libtorrent4j.swig.peer_info_vector
import org.libtorrent4j.swig.torrent_handle
import pool.PoolLease
import prefetch.PrefetchQueue
import streaming.CacheUsage
import streaming.JumpDetector
import streaming.PieceGeometry
import streaming.PieceSpan
import streaming.PlaybackStats
import app.cache3.WindowPlanner
import app.torrent2.OwnerPurpose
import torrentapi.SessionConfig
import torrentapi.StreamSession
import kotlin.ranges.LongRange
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.max
import kotlin.math.min

/**
 * Every collaborator is passed in. The class keeps only the mutable fields below, and most of them
 * are volatile because they are read from launched coroutines without taking stateLock.
 */
class TorrentSession(
  val handle: NativeHandle,
  val libTorrentSession: LibTorrentSession,
  val config: SessionConfig,
  val infoHash: String,
  val sessionIndex: Int,
  val fileIndex: Int,
  val adjuster: CacheAdjuster?,
  val geometry: PieceGeometry,
  val telemetry: SessionTelemetry,
  val startAllowed: () -> Boolean,
  val cacheLimit: CacheLimiter?,
  val gatedStart: Boolean,
  val cacheKey: CacheEntryKey?,
  val observedPieces: LinkedHashSet<Any>,
  val statusLock: Any,
  val scope: CoroutineScope,
  val deadlineMonitor: DeadlineMonitor?,
  val planner: WindowPlanner,
  val jumpDetector: JumpDetector,
  val seekThrottle: SeekThrottle,
  val finishedPieces: FinishedPieces,
  val deadlinePieces: ConcurrentHashMap.KeySetView<Int, Boolean>,
  val outstandingDeadlines: ConcurrentHashMap.KeySetView<Int, Boolean>,
  val deadlineLock: Any,
  val deadlineBook: DeadlineBook,
  val closeSignal: CloseSignal,
  val stateLock: ReentrantLock,
  val traceGate: TraceGate,
  val poolLease: PoolLease?,
  val prefetchQueue: PrefetchQueue,
  val watchdog: StreamWatchdog,
  val seenPieces: HashSet<Any>,
  val rateSampler: RateSampler,
  val readahead: ReadaheadState,
  val purposeBinding: Binding,
  val requestLog: PieceRequestLog,
  val stallDetector: StallDetector?,
  val recovery: RecoveryState,
  val playbackWatchdog: PlaybackWatchdog?,
  val storage: StorageHandle,
  val bandwidthMeter: BandwidthMeter,
  val label: String,
  val fileLength: Long,
  val decoder: d_2,
  val workQueue: WorkQueue,
  val ioStats: IoStats,
  val peerStats: PeerStats,
  val swarmStats: SwarmStats,
  val diskPaceState: DiskPaceState,
  val diskPacer: DiskPacer,
  val closing: AtomicBoolean,
  val foregroundGeneration: AtomicLong,
  val persistLock: Any,
  val playbackStats: PlaybackStats,
  val deferredStartJob: Job,
) : StreamSession, PieceReadiness {
  @Volatile var observer: ProtectedPiecesObserver? = null
  @Volatile var downloadRateBps: Long = 0L
  @Volatile var firstFrameSeen: Boolean = false
  // Null means no caller has set a priority yet, as distinct from an explicit false.
  @Volatile var lowPriority: Boolean? = null
  @Volatile var stallReported: Boolean = false
  @Volatile var prefetchPlan: PrefetchPlan? = null
  @Volatile var paused: Boolean = false
  // When non-null, setPieceDeadline stores deadlines for pieces inside this batch's window here
  // and makes no native call.
  var deadlineBatch: DeadlineBatch? = null
  @Volatile var bufferedRange: LongRange? = null
  // This offset is replayed by requestPurpose when playback takes over while seekPending is set.
  var pendingSeekOffset: Long = 0L
  var lastSeekAtMs: Long = 0L
  @Volatile var lastProgressMs: Long = 0L
  var supervisor: g1_2? = null
  @Volatile var metadataReady: Boolean = false
  var transferLog: TransferLog? = null
  @Volatile var lastStallMs: Long = 0L
  @Volatile var cacheBudget: CacheBudget? = null
  @Volatile var poolPersistEnabled: Boolean = false
  var openedAtMs: Long = 0L
  @Volatile var lastWindow: PieceSpan? = null
  var savePath: String? = null
  @Volatile var released: Boolean = false
  @Volatile var seekPending: Boolean = false
  // Must be assigned before requestPurpose runs, because reading an unset lateinit throws
  // UninitializedPropertyAccessException.
  @Volatile lateinit var purpose: OwnerPurpose
  @Volatile var downloadRequested: Boolean = false
  @Volatile lateinit var requiredPieces: Set<Int>
  @Volatile var openState: OpenState? = null
  // Read by both seekTo and setPieceDeadline, so it must be set before either is called.
  @Volatile lateinit var protectedPieces: Set<Int>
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
    val snapshot = libTorrentSession.nativeSession.poolSnapshot(handle)
    var poolPieces = 0
    for (pool in listOf(snapshot.first, snapshot.second, snapshot.third)) {
      // Tests every bit one at a time, so the cost grows with the bitfield size.
      poolPieces += (0 until pool.bits.size()).count { pool.bits.get_bit(it) }
    }
    val counters = snapshot.fourth
    val cachedBytes = counters[0] + counters[1]
    val writeBytes = counters[3]
    val reservedBytes = counters[6]
    val readyPieces = budget.pieces.count { have.contains(it) }
    val readyBytes = readyPieces.toLong() * geometry.pieceLength
    return CacheUsage(cachedBytes, writeBytes, poolPieces, reservedBytes, readyBytes)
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
            cacheLimit?.touch(key, null)
          }
          // The cache budget applies only when the target lies before the current buffered end.
          // Otherwise windowEnd stays null and readahead is not capped by the window.
          val budget = cacheBudget?.takeIf { target < playbackStats.current().bufferedEnd }
          // Last piece of the planned window, used to cap the readahead below.
          val windowEnd: Int? = if (budget == null) {
            null
          } else {
            val have = havePieces()
            val window = planner.plan(
              geometry,
              target,
              0L,
              protectedPieces,
              null,
              finishedPieces::isFinished,
              checkNotNull(adjuster).stats.rateLimit,
            ).span
            // Counts pieces in the window's second segment that are neither finished nor already
            // held. That count sizes the byte demand passed to budget.update.
            val missing = window.segments().second.count {
              !finishedPieces.isFinished(it) && !have.contains(it)
            }
            val snapshot = libTorrentSession.nativeSession.poolSnapshot(handle)
            var poolPieces = 0
            for (pool in listOf(snapshot.first, snapshot.second, snapshot.third)) {
              poolPieces += (0 until pool.bits.size()).count { pool.bits.get_bit(it) }
            }
            val counters = snapshot.fourth
            // Takes the largest of three measures as bytes in use. For example, counters 0 and 1
            // summing to 10 MB, counter 3 at 4 MB and 50 pool pieces of 1 MB give 50 MB.
            val used = max(counters[0] + counters[1], max(counters[3], poolPieces.toLong() * geometry.pieceLength))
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
            val pieceLength = geometry.pieceLength.toLong()
            budget.update(have, missing * pieceLength, available, pieceLength)
            window.last
          }
          poolLease?.moveTo(geometry.pieceAt(target))
          // The pool lease and the playhead both follow the target piece, and the jump check uses
          // that piece, the time and the offset.
          updatePlayhead(target, jumpDetector.isJump(geometry.pieceAt(target), System.currentTimeMillis(), target))
          val hint = readahead.hint
          val startPiece = geometry.pieceAt(target)
          if (isStreamingMode()) {
            // In streaming mode, only the start piece is queued for prefetch, as a one-piece span.
            prefetchQueue.submit(PieceSpan(startPiece, startPiece))
          }
          // The readahead end comes from the download rate. When a stall detector and a hint
          // exist, it is clamped to the hint's maxPiece but never below startPiece, and then to
          // the planned window end. Example: start 40, computed 60, hint 55 and window 50 give 50.
          val endPiece: Int? = if (readahead.enabled) {
            val rate = downloadRateBps
            val pieceLength = geometry.pieceLength
            val pieceCount = geometry.pieceCount()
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
  fun isActive(): Boolean = !paused && (!gatedStart || startAllowed())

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
      if (!isStreamingMode() || !prefetchQueue.isQueued(piece) || protectedPieces.contains(piece) ||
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
            (handle.swig as torrent_handle).set_piece_deadline(piece, deadlineMs)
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
      (handle.swig as torrent_handle).get_peer_info(vector)
      val size = vector.size()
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

  // A piece is ready only when it is finished and not marked dirty.
  override fun isPieceReady(piece: Int): Boolean = finishedPieces.isFinished(piece) && !isPieceDirty(piece)

  fun persistPoolPieces(pieces: Set<Int>) {
    val planned = prefetchPlan?.pieces
    // Persists the union of the given pieces, the planned prefetch pieces and the extra pieces.
    // Duplicates collapse because the union is a set.
    val all = pieces + (planned ?: emptySet()) + (extraPersistPieces as Iterable<Int>)
    runCatching {
      val nativeSession = libTorrentSession.nativeSession
      val target = handle
      val file = fileIndex
      val pieceArray = all.sorted().toIntArray()
      val swigHandle = target.swig as torrent_handle
      // The native pointer is acquired and always released in finally around the persist call.
      val pointer = nativeSession.acquire()
      try {
        libtorrent_ext.memoryPoolSetPersist(pointer, swigHandle, file, pieceArray)
      } finally {
        nativeSession.release()
      }
    }.exceptionOrNull()?.let { error ->
      val message = "Pool persist failed: $error infoHash=$infoHash"
      Platform.current().log(LogLevel.Warn, "TorrentSession", message, null)
    }
  }
}
