/*
 * Implements a torrent session whose shown logic frees the on-disk payload of a cached segment
 * while the torrent stays active. releaseSegment takes a fence (a RequestTable) under stateLock,
 * writes a journal entry, syncs the payload and drops the segment from segmentIndex. It then
 * submits a release request through disk.releaseRequests and awaits the alert result with a
 * timeout. stateLock guards activeFence, segmentIndex and piece priorities, and the steps after
 * each suspension recheck that the fence is still current. Once the fence exists, every exit
 * clears it and restores its saved priorities and held pieces unless the session has closed.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentHandle
import app.cache2.AppContext
import app.cache2.StorageSpaceCalculator
import app.cache3.FileLayout
import app.cache3.PiecePriorityChange
import app.cache3.PieceRange
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.LinkOption
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import org.libtorrent4j.swig.segment_released_alert
import reader.ReadCoordinator
import app.torrent2.OwnerPurpose
import app.torrent2.TorrentEngineConfig
import torrent2.TorrentSession

class TorrentSession4(
    val handle: TorrentHandle,
    val disk: LibTorrentSession,
    val cacheManager: AppContext,
    val config: TorrentEngineConfig,
    val infoHash: String,
    val fileIndex2: Int,
    val pieceCount: Int,
    val cacheSettings: RequestTracker,
    val pieceLayout: FileLayout,
    val resumeFile: File,
    val alertQueue3: HolePunchProbe,
    val diskCache: StorageSpaceCalculator,
    val bandwidthLimiter: JobScope,
    val cacheDir: File,
    val segmentCatalog: SegmentCatalog,
    val alertFilter: ListenerNotifier,
    var callbacks: TorrentCallbacks?,
    val readCoordinator: ReadCoordinator,
    val owner: SegmentOwner?,
    val controlGate: ReleaseLatch,
    val pieceQueue: PieceQueue,
    val stateLock: ReentrantLock,
    val segmentIndex: SegmentIndex,
    val waitQueue: WaitQueue,
    val completedPieces: HashSet<Int>,
    val pieceTracker: PieceTracker,
    val primarySlots: Lazy<*>,
    val admissionState: DownloadLimiter,
    val torrentName: String,
    val eventBus: PieceSelection2,
    val sessionJob: kotlinx.coroutines.CompletableDeferred<*>,
    val totalReleased: AtomicLong,
    val secondarySlots: Lazy<*>,
) : TorrentSession, TorrentListener {

    /**
     * Copied into each release fence, together with mode, when releaseSegment creates the fence.
     */
    @Volatile var generation: Long = 0L
    @Volatile var closed2: Boolean = false
    @Volatile var closed: Boolean = false
    /**
     * Fence of the release in progress; assigned under stateLock when releaseSegment creates it
     * and set back to null in its finally block.
     */
    var activeFence: RequestTable? = null
    @Volatile var pieceWindow: kotlin.ranges.LongRange? = null
    var lastPunchMs: Long = 0L
    var lastReleaseMs: Long = 0L
    @Volatile var closed5: Boolean = false
    var pendingFlush: PendingFlush? = null
    @Volatile var lastActivityMs: Long = 0L
    @Volatile var statusListener: StatusListener? = null
    var lastSyncMs: Long = 0L
    @Volatile var currentPlan: PieceRange? = null
    @Volatile var brakeThresholdMs: Long = 0L
    var lastError: String? = null
    var statusMessage: String? = null
    @Volatile var displaced: Boolean = false
    @Volatile var mode: OwnerPurpose? = null
    @Volatile var activePieces3: Set<Int>? = null
    @Volatile var pendingPieces: Set<Int>? = null
    @Volatile var reclaimedBytes: Long = 0L
    @Volatile var lastReclaimMs: Long = 0L

    // Releases a segment's payload from disk and returns the number of bytes freed (0 on failure).
    suspend fun releaseSegment(segment: SegmentReleaseCell): Long {
        // Throws IllegalStateException before any work if the session has no owner; this sits
        // outside the try, so no failure is reported.
        val segmentOwner = checkNotNull(owner)
        val journalKey = segmentOwner.store.journalKey
        val payload = File(cacheDir, segment.fileName())
        // Taken before anything changes so the bytes freed can be computed by difference later; a
        // null size here forces the final result to 0.
        val sizeBefore = diskCache.sizeOf(payload)
        // an empty payload has nothing to release
        if (sizeBefore == 0L) return 0L
        // All preconditions are checked in one stateLock section: running, gate unfinished, not
        // displaced, still mapped to this exact owner, and no piece of the segment pinned.
        // Returning here skips the finally block, since no fence exists yet.
        val fence = stateLock.withLock {
            if (!isRunning() || controlGate.isFinished() || displaced) return 0L
            if (disk.ownerLookup?.invoke(handle) !== segmentOwner) return 0L
            if (segment.pieces().any { isPiecePinned(it) }) return 0L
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
            if (!cacheManager.writeJournal(segment.fileName(), journalKey)) {
                reportReleaseFailure(segment, "journal")
                return 0L
            }
            val releasable = stateLock.withLock {
                // The fence may have been replaced while the journal was written, so currency and
                // per-piece releasability are rechecked under the lock.
                isFenceCurrent(fence) && segment.pieces().all { canReleasePiece(it, false) }
            }
            if (!releasable) return fallbackRelease(segment, false)
            pieceTracker.markReleased(segment.pieces().toSet())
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
                        segmentIndex.release(segment.fileName())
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
                        val sizeAfter = diskCache.sizeOf(payload)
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
                if (!closed && !controlGate.isFinished()) {
                    segmentIndex.restore(segment.fileName())
                    val changes = fence.savedPriorities().map { (index, priority) ->
                        PiecePriorityChange(index, priority)
                    }
                    applyPriorityChanges("segmentFenceRestore", changes)
                    fence.heldPieces().forEach { resumePiece(it) }
                }
            }
        }
    }
}
