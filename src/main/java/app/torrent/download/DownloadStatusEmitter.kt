/*
 * Turns each torrent status sample into a BackgroundDecision that tells a downstream collector
 * whether background downloading should go on. Every sample reads the disk state through the
 * service and may free room and read it again. It then checks the prioritized range and the whole
 * torrent for completion with placement confirmation, checks the current network, and picks the
 * first matching stop reason. While the decision keeps running and a torrent key is set, it also
 * reports progress or a stall, updating the shared ThrottleState.
 */
package app.torrent.download

import android.net.Network
import android.os.SystemClock
import app.cache3.FileLayout
import app.cache3.PieceRange
import app.cache3.StorageState
import app.download.DownloadTransfer
import app.download.Downloading
import app.download.StalledUpdate
import app.download.ThrottleState
import app.pieces.allMatch
import app.pieces.coveredBytes
import app.pieces.visibleSpan
import app.torrent2.NetworkKindMonitor
import app.torrent2.NetworkType
import app.torrent2.SwarmState
import app.torrent2.TorrentSession
import app.torrent2.TorrentStatus
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import monitor.DownloadedFile
import org.tordelor.torrent.service.TorrentDownloadService

/**
 * Collects a TorrentStatus flow; of its constructor values only throttle is mutated, through
 * lastActiveAt.
 */
class DownloadStatusEmitter(
    private val downstream: FlowCollector<BackgroundDecision>,
    private val service: TorrentDownloadService,
    private val handle: TorrentSession,
    private val pieceMap: FileLayout,
    private val pieceSet: PieceRange,
    private val fullDownload: Boolean,
    private val limits: DownloadTransfer,
    private val networkAware: Boolean,
    private val networkMonitor: NetworkKindMonitor?,
    private val sessionId: Long,
    private val cellularAllowed: StateFlow<Boolean>,
    private val network: Network?,
    private val torrentKey: String?,
    private val throttle: ThrottleState,
    private val totalSize: Long,
    private val deadline: Long?,
) : FlowCollector<TorrentStatus> {

    /**
     * Every call emits exactly one value downstream: TorrentDownloadService.stopped on an early
     * exit, otherwise the computed decision.
     */
    override suspend fun emit(value: TorrentStatus) {
        // Bytes expected within the next two seconds, assuming at least 30 MB/s.
        val minProgress = value.payloadDownloadRateBytesPerSec
            .coerceAtLeast(30_000_000L) * 2000L / 1000

        // Without a disk state nothing else is checked and the download stops.
        var disk = service.diskState?.let { service.readDiskState(it) } ?: run {
            downstream.emit(TorrentDownloadService.DISK_UNREADABLE)
            return
        }
        // Low on budget: free the space of pieces that are still missing and read the disk state again.
        if (service.headroomBytes(disk) <= minProgress && value.deadReason != StorageState.DiskDisconnected) {
            // Sums the visible spans of prioritized pieces not yet held.
            val freeable = pieceSet.iterate()
                .filterNot(handle::hasPiece)
                .sumOf { pieceMap.visibleSpan(it) }

            if (freeable > 0) {
                // Asks for the freeable bytes plus one window of progress, then rereads the disk
                // state because the budget has changed.
                service.diskState?.let { service.makeRoom(it, freeable + minProgress) }
                disk = service.diskState?.let { service.readDiskState(it) } ?: run {
                    downstream.emit(TorrentDownloadService.DISK_UNREADABLE)
                    return
                }
            }
        }

        val prioritizedComplete = pieceSet.allMatch(handle::hasPiece)
        val torrentPieces = PieceRange(pieceMap.firstPieceIndex(), pieceMap.lastPieceIndex())
        // Otherwise completion compares downloaded bytes with handle.remaining, and a remaining of
        // zero never counts as complete.
        val fullPayloadComplete = if (fullDownload) {
            torrentPieces.allMatch(handle::hasPiece)
        } else {
            val downloaded = value.downloadedBytes
            val wantedBytes = handle.remaining
            wantedBytes > 0L && downloaded >= wantedBytes
        }
        val visibleComplete = when {
            !prioritizedComplete -> false
            else -> service.diskState?.let { service.confirmFile(it, DownloadedFile(pieceSet), limits) } == true
        }
        val torrentComplete = when {
            !fullPayloadComplete -> false
            else -> service.diskState?.let { service.confirmFile(it, DownloadedFile(torrentPieces), limits) } == true
        }
        // Pieces that are all present but whose placement is not confirmed stop the download
        // instead of reporting completion.
        if ((prioritizedComplete && !visibleComplete) || (fullPayloadComplete && !torrentComplete)) {
            downstream.emit(TorrentDownloadService.DISK_UNREADABLE)
            return
        }

        val wanted = handle.remaining

        val networkOk = if (!networkAware) {
            val allowed = cellularAllowed.value
            // Kinds by ordinal: 0 and 1 are always allowed, 2 and 3 follow the flag, 4 never is.
            when (service.networkKindProvider.currentKind().ordinal) {
                0, 1 -> true
                2, 3 -> allowed
                4 -> false
                else -> throw NoWhenBranchMatchedException()
            }
        } else {
            val snap = networkMonitor?.defaultNetwork?.value
            // A snapshot whose revision differs from sessionId counts as not allowed.
            if (snap == null || snap.revision != sessionId) {
                false
            } else {
                // Only a blocked value of exactly false lets a network through; the result must
                // equal this emitter's network.
                val usable = if (snap.blocked != false) null else when (snap.kind) {
                    NetworkType.Wifi -> snap.network
                    NetworkType.Cellular, NetworkType.Vpn -> snap.network.takeIf { cellularAllowed.value }
                    else -> null
                }
                usable == network
            }
        }

        val s = disk
        val budget = s.budgetBytes
        // With no budget, cache room is unlimited. Example: budget 1000 MB, others 300 MB, this
        // torrent 600 MB leaves 100 MB, which is CacheFull at 50 MB/s.
        val cacheRoom = if (budget != null) budget - s.othersBytes - s.thisTorrentBytes else Long.MAX_VALUE

        // The first matching branch wins, so Finished beats RegionDone and a disconnected disk
        // beats the space checks.
        val decision: BackgroundDecision = when {
            torrentComplete && wanted > 0 && value.downloadedBytes >= wanted ->
                BackgroundDecision(false, StopReason.Finished)
            visibleComplete -> BackgroundDecision(false, StopReason.RegionDone)
            value.deadReason == StorageState.DiskDisconnected ->
                BackgroundDecision(false, StopReason.DiskDisconnected)
            cacheRoom <= minProgress -> BackgroundDecision(false, StopReason.CacheFull)
            // Usable space must exceed the headroom by more than one progress window.
            s.usableSpaceBytes - s.headroomBytes <= minProgress -> BackgroundDecision(false, StopReason.NoSpace)
            !networkOk -> BackgroundDecision(false, StopReason.NetworkNotAllowed)
            value.stage == SwarmState.Dead -> BackgroundDecision(false, StopReason.SwarmDead)
            else -> BackgroundDecisions.DEFAULT
        }
        // Progress is reported only while the download keeps running.
        if (decision.keepRunning && torrentKey != null) {
            val completed = pieceMap.coveredBytes(pieceSet, handle::hasPiece)
            val rate = value.payloadDownloadRateBytesPerSec
            val now = SystemClock.elapsedRealtime()
            if (rate > 0L) {
                throttle.lastActiveAt = now
            }
            val idleSince = throttle.startedAt
            val activeAt = throttle.lastActiveAt ?: idleSince
            // Idle time counts from the later of start and last activity. Example: start 0, last
            // active 4,000, now 15,000 gives 11,000 ms, which is a stall.
            val idleMs = now - maxOf(idleSince, activeAt)
            val len = totalSize
            val state = if (idleMs >= 10_000L) {
                StalledUpdate(
                    remainingBytes = len - completed,
                    totalBytes = len,
                )
            } else {
                val deadline = this.deadline
                Downloading(
                    doneBytes = completed,
                    totalBytes = len,
                    rateBytesPerSec = rate,
                    videoMs = deadline,
                )
            }
            service.stateReporter.reportState(torrentKey, state)
        }
        downstream.emit(decision)
    }
}
