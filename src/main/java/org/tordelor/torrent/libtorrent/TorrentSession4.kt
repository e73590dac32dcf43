/*
 * Wraps one torrent file being streamed through a native libtorrent handle: readers suspend on the
 * shared progress flow until enough bytes are on disk, and piece priority requests pass through a
 * chain of filter, booster, deadline planner, throttle and deferral steps before one batched
 * native call. Reader counts and all priority work are serialized by stateLock, while the volatile
 * piece sets (protected, hot, pinned) are replaced whole and read without it. A background loop
 * compares pending reads with the native download queue and logs those waiting too long.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle
import counters.ReaderCounter
import history.PriorityHistory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import org.tordelor.common.platform.Platform
import org.libtorrent4j.swig.int_byte_pair
import org.libtorrent4j.swig.int_byte_pair_vector
import org.libtorrent4j.swig.partial_piece_info_vector
import org.libtorrent4j.swig.torrent_handle
import app.cache3.FileLayout
import pieces.PiecePriority
import app.cache3.PiecePriorityChange
import app.cache3.PieceRange
import planning.BackgroundLimiter
import nb.LogLevel
import settings.StreamSettings
import state.SnapshotHolder
import time.nowMs
import app.torrent2.OwnerPurpose
import torrent.SessionOwner
import torrent.TorrentSession
import tracing.Tracing

class TorrentSession4(
  val handle: TorrentHandle,
  val session: LibTorrentSession,
  val owner: SessionOwner,
  val infoHash: String,
  val fileIndex: Int,
  val pieceLayout: FileLayout,
  val storage: StorageAdapter,
  val scheduler: RequestScheduler,
  val bandwidth: BandwidthMonitor,
  val seedMode: Boolean,
  val tracer: SessionTracer?,
  val readerCounts: ReaderCounter,
  val readWaits: ReadWaitRegistry,
  val snapshot: SnapshotHolder,
  val backgroundLimiter: BackgroundLimiter,
  val speedMeter: SpeedMeter,
  val priorityFilter: PriorityFilter,
  val deadlinePlanner: DeadlinePlanner,
  val hotPieceBooster: HotPieceBooster,
  val priorityHistory: PriorityHistory,
  val wantedPieces: WantedPieceTracker,
  val stallDetector: StallDetector,
  val progress: MutableStateFlow<*>,
  val pieceReceivedAt: PieceTimestamps,
  val streamSettings: StreamSettings,
  val displayName: String,
  val fileLengthBytes: Long,
  val torrentInfo: Lazy<*>,
) : TorrentSession, TorrentListener {

  companion object

  @Volatile
  var pendingSeek: SeekRequest? = null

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

  @Volatile
  var bufferWindow: IntRange? = null

  var createdAtMs = 0L

  var lastReadAtMs = 0L

  var readerScope: CoroutineScope? = null

  @Volatile
  var released = false

  var readAhead: ReadAheadState? = null

  @Volatile
  var lastProgressAtMs = 0L

  @Volatile
  var lastError: SessionError? = null

  var metadataReady = false

  var lastStallLogAtMs = 0L

  var statusText: String? = null

  @Volatile
  var closed = false

  val readMutex = Mutex()

  val priorityMutex = Mutex()

  /**
   * Used as the "already finished" predicate for every stage of the priority pipeline.
   */
  val finishedPieces: ConcurrentHashMap.KeySetView<Int, Boolean> = ConcurrentHashMap.newKeySet()

  /**
   * Pieces with a native deadline; an Ignore change to one of these clears its deadline.
   */
  val deadlinePieces: ConcurrentHashMap.KeySetView<Int, Boolean> = ConcurrentHashMap.newKeySet()

  /**
   * Guards activeReaders, reader counts and the whole applyPriorities pipeline, so priority
   * batches never interleave.
   */
  val stateLock = ReentrantLock()

  @Volatile
  var mode: OwnerPurpose = OwnerPurpose.Download

  val requestedPieces: MutableSet<Int> = ConcurrentHashMap.newKeySet()

  @Volatile
  var cachedPieces: Set<Int> = emptySet()

  val loggedPieces = HashSet<Int>()

  @Volatile
  var stallCount = 0

  /**
   * Pieces shielded by the priority filter and booster; under throttling, any of these not at Top
   * are demoted to Low.
   */
  @Volatile
  var protectedPieces: Set<Int> = emptySet()

  @Volatile
  var hotPieces: Set<Int> = emptySet()

  @Volatile
  var priorityRevision = 0

  /**
   * Pieces whose deadlines applyPriorities never clears, even when a stage drops them.
   */
  @Volatile
  var pinnedPieces: Set<Int> = emptySet()

  val disposed = AtomicBoolean(false)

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
            val nativeHandle = handle.nativeHandle as torrent_handle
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
      setStallCount(0)
      awaitRange(range)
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
      val requested = if (isSeeking() && pendingSeek != null) {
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
      wantedPieces.update(finalChanges.filter { it.priority != PiecePriority.Ignore }.map { it.piece })
      for (piece in clearedDeadlines) {
        clearPieceDeadline(piece)
      }
      // All final changes go to the native handle in one prioritize_pieces_ex call as (piece,
      // priority byte) pairs, then the vector is freed.
      val vector = int_byte_pair_vector()
      for (change in finalChanges) {
        vector.add(int_byte_pair(change.piece, change.priority.value.toByte()))
      }
      (handle.nativeHandle as torrent_handle).prioritize_pieces_ex(vector)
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

}
