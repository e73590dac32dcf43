/*
 * Steers what one native torrent handle downloads by setting per-piece priorities, sizing a cache
 * reservation through the cache owner's status, and building read-ahead window snapshots for
 * streaming. Region requests either raise priorities directly (addPeer) or raise and then suspend
 * on the completed-files flow (raiseRegionAndWait). requestPieces and resolveRequest compare the
 * bytes wanted with the bytes already reserved and resize only on a difference. Mode, window and
 * priority changes in addPeer happen under stateLock, while the sets of protected, completed,
 * pinned and forced pieces are read across several methods.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentFlags
import org.libtorrent4j.TorrentHandle
import app.cache3.FileLayout
import cache.PiecePriority
import app.cache3.PiecePriorityChange
import app.cache3.PieceRange
import app.cache3.PieceWindows
import cache.SelectionRequest
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.concurrent.withLock
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.selects.select
import planning.computeDownloadRange
import nb.LogLevel
import org.tordelor.common.platform.Platform
import app.player.PlayerViewFactory
import priorities.regionPriorities
import requests.V3CacheRequestHolder
import app.torrent2.OwnerPurpose
import session.TorrentSessionApi

/**
 * One native libtorrent session (one torrent) implementing the public session contract.
 */
class TorrentSession private constructor(
    val handle: TorrentHandle,
    val infoHash: String,
    val pieceCount: Int,
    val cacheSettings: CacheSettings?,
    val pieceLayout: FileLayout,
    val isSeedMode: Boolean,
) : TorrentSessionApi, PieceTracker {

    /** Raises [region], waits on the completed-files flow for it, then checks the session state. */
    suspend fun raiseRegionAndWait(region: PieceRange) {
        applyRegionUpdate(region, playBack = true)
        // first suspends until an emitted set holds every piece of the region; an empty region
        // matches the first emission because all() is true on no elements.
        completedFiles.first { done -> region.iterate().all { it in done } }
        checkNotFailed()
    }

    /** Resizes the cache reservation for [list]; null when nothing changes or no reservation is possible. */
    fun requestPieces(list: List<Int>): V3CacheRequestHolder? {
        // An empty list returns before the owner status is fetched, so no resize is attempted.
        if (list.isEmpty()) return null
        val status = cacheSettings?.owner?.getStatus(pieceCount) ?: return null
        val reserved = status.reservedBytes as Long?
        val pieceLength = pieceLayout.pieceLengthBytes
        // With completed pieces {1,2,3}, list [2,3,9] and 1 MiB pieces, wanted is 2 MiB; with no
        // completed set and 4 MiB reserved, it is 4 + 3 = 7 MiB.
        val wanted = completedPieces?.let { it.intersect(list).size.toLong() * pieceLength } ?: ((reserved ?: 0L) + (list.size.toLong() * pieceLength))
        // Resizes when nothing is reserved yet or the size differs; an equal size or a failed
        // resize yields null.
        return if (reserved == null || wanted != reserved) status.resize(wanted)?.let { loan -> V3CacheRequestHolder(status, 8, loan) } else null
    }

    fun createWindowPlan(settings: CacheSettings, stamp: Long, position: Long, limit: Long, interactive: Boolean): StreamState {
        // Clamps the read offset into the file, which needs a file length of at least one byte or
        // coerceIn throws.
        val start = readPosition.snapshot().offset.coerceIn(0L, pieceLayout.fileLengthBytes - 1L)
        val readAhead = PieceWindows.readAhead(position, pieceLayout.fileLengthBytes, intervalNanos, pieceLayout.pieceLengthBytes, settings.current.bitrate, limit)
        val lastKey = settings.lastKey.value
        // A failing read of the piece state counts as an empty bitfield.
        val bitfield = runCatching { readPieceState() }.getOrDefault(PieceBitfield.EMPTY)
        val protectedSnapshot = protectedPieces

        val evaluator = PlayerViewFactory(this, interactive, bitfield)
        val range = pieceLayout.computeDownloadRange(start, readAhead, lastKey)
        val layout = pieceLayout
        val isProtected = protectedSnapshot::contains
        // Wanted pieces are those in the download range that are neither ready nor protected, as a
        // set.
        val wanted = layout.computeDownloadRange(start, readAhead, lastKey).iterate()
            .filter { index -> !evaluator.pieceReady(index) && !isProtected(index) }
            .toList().toSet()
        val pieces = range.iterate()
        val missing = pieces.filterNot { index -> evaluator.pieceReady(index) || index in protectedSnapshot }
        // Start 1000 with read-ahead 4000 clamps to 0.
        val behind = (start - readAhead).coerceIn(0L, pieceLayout.fileLengthBytes - 1L)
        val stateLayout = pieceLayout
        val leading = range.iterate()
        // Counts only the unbroken run from the range start: pieces 10..15 with 10 and 11 ready
        // and 12 missing give 2, even if 13 is ready.
        val leadingReady = leading.takeWhile { index -> evaluator.pieceReady(index) || index in protectedSnapshot }.count()
        val missingCount = missing.count()
        return StreamState(stamp, position, start, readAhead, lastKey, behind, stateLayout, range, wanted, leadingReady, missingCount)
    }

    /** Waits until the tail demand completes or a completion event arrives; the demand job is always cancelled. */
    suspend fun awaitTailDemand() {
        val since = clockSource.snapshot().timestamp
        resetTailDemand()
        // The demand runs in the session scope so select can race it against completion events.
        val demand = scope.async { demandTail(since) }
        try {
            select<Unit> {
                demand.onAwait { }
                completionEvents.value.onReceive { }
            }
        } catch (cancel: CancellationException) {
            // Rethrown unchanged so cancellation is not wrapped as an IOException.
            throw cancel
        } catch (e: Exception) {
            throw IOException("torrent tail demand failed", e)
        } finally {
            // Cancelled on every exit, including when a completion event won the race.
            demand.cancel()
        }
    }

    fun resolveRequest(request: SelectionRequest, upTo: Int?): Split {
        val declined = Split.Declined
        val unchanged = Split.Unchanged
        val owner = cacheSettings?.owner ?: return unchanged
        val status = owner.getStatus(pieceCount) ?: return unchanged
        // Without a completed-pieces set the request is declined rather than left unchanged.
        val pieces = completedPieces ?: return declined
        val wanted = HashSet(pieces)
        // Completed {0,1}, range 1..3 and upTo 5 give {0..5}, six pieces to reserve.
        wanted.addAll(request.range.first..request.range.last)
        if (upTo != null && upTo > request.range.last) {
            wanted.addAll(request.range.last + 1..upTo)
        }
        val pieceLength = pieceLayout.pieceLengthBytes
        val wantedBytes = wanted.size.toLong() * pieceLength
        val reserved = status.reservedBytes as Long?
        val loan = if (reserved != wantedBytes) status.resize(wantedBytes) else null
        return if (loan != null) {
            val available = owner.earliestDeadline()
            // Counts protected pieces outside the request; this count, or one piece length if
            // larger, is the floor compared with earliestDeadline.
            val protectedBytes = (protectedPieces - request.range.iterate()).size.toLong() * pieceLength
            // Not enough room for the protected pieces outside the request: give the loan back.
            if (available != null && available < maxOf(protectedBytes, pieceLength)) {
                (status.coordinator as PreparationLoanCoordinator).release(loan, false)
                declined
            } else {
                Split.Reserved(status, loan)
            }
        } else {
            unchanged
        }
    }

    fun isPieceWanted2(index: Int): Boolean {
        // A piece is wanted if any of the pinned, active-request, forced or current-window sets
        // holds it.
        return pinnedPieces.contains(index) || (activeRequest?.pieces ?: emptySet()).contains(index) ||
            forcedPieces.contains(index) || (currentWindow?.pieces ?: emptySet()).contains(index)
    }

    override fun addPeer(region: PieceRange) {
        stateLock.withLock {
            // In playback mode the region is only logged and priorities stay as they are.
            if (mode == OwnerPurpose.Playback) {
                val msg = "Region not raised: the session plays, infoHash=$infoHash region=$region"
                Platform.current().log(LogLevel.Warn, "TorrentSession", msg, null)
            } else if (isSeedMode) {
                // If streaming is impossible, the gate is finished or the session is displaced,
                // the call does nothing.
                if (canStream() && !controlGate.isFinished && !displaced) {
                    window = region
                    // Region pieces download normally, every other piece is ignored.
                    val list = (pieceLayout.firstPiece()..pieceLayout.lastPiece()).map { index ->
                        PiecePriorityChange(index, if (region.contains(index)) PiecePriority.Default else PiecePriority.Ignore)
                    }
                    applyPriorities("downloadRegion", list)
                    // Upload mode is cleared after priorities are set so the region pieces can
                    // download.
                    handle.unsetFlags(TorrentFlags.UPLOAD_MODE)
                    val sink = alertSink3
                    // The flag is written under the sink's own lock, apart from stateLock.
                    synchronized(sink.lock) {
                        sink.firstPassDone = true
                    }
                }
            } else {
                // Non-seed sessions get background priorities derived from the region and
                // protected pieces.
                applyPriorities("backgroundDownload", regionPriorities(pieceLayout, region, protectedPieces))
            }
        }
    }
}
