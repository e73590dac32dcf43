/*
 * The body of one background download, launched by TorrentDownloadService.onStartCommand in that
 * download's own scope once DownloadGate has admitted it. It follows the download's decisions
 * (DownloadStatusEmitter turns each torrent status sample into a BackgroundDecision) until one says
 * stop. A finished torrent or a finished asked-for region leaves the entry done (DownloadQueued);
 * any other reason leaves it stopped with the cause toStopReason gives. Then the service stops,
 * unless a newer download has replaced this scope. The service releases the handoff when this
 * routine's job completes, however it ends.
 */
package app.torrent.download

import android.net.Network
import android.os.SystemClock
import app.cache3.NetworkEndpoint as NetworkKind
import app.cache2.TorrentCacheKey
import app.cache3.PieceRange
import app.data.TorrentCacheEntity
import java.io.File
import org.tordelor.torrent.libtorrent.streams
import app.download.DownloadQueued
import app.download.DownloadTransfer
import app.download.ThrottleState
import app.download.TransferSession
import app.pieces.coveredBytes
import app.torrent2.TorrentStreamRequest
import background.DownloadAdmission
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.tordelor.torrent.libtorrent.resolveHandle
import org.tordelor.torrent.libtorrent.runPreparation
import org.tordelor.torrent.service.TorrentDownloadService

internal class BackgroundDownloadRoutine(
    val session: TransferSession?,
    val service: TorrentDownloadService,
    val downloadEntryId: String?,
    val scope: CoroutineScope,
    val confirmedNetwork: Network?,
    val confirmedRouteRevision: Long,
    val activeTransfer: DownloadTransfer,
    val generation: Long,
    val request: TorrentStreamRequest,
    val admission: DownloadAdmission,
) : suspend (CoroutineScope) -> Unit {

    /** The info hash of the torrent opened, once it is open: a done entry is bound to its cache key. */
    private var infoHash: String? = null

    override suspend fun invoke(downloadScope: CoroutineScope) {
        val decision = decisions().first { !it.keepRunning }
        when (val reason = decision.stopReason) {
            StopReason.Finished, StopReason.RegionDone -> {
                // Its bytes are the torrent cache's: a torrent_cache row under the cache's root, to
                // which the entry is bound, so deleting the entry deletes them (DownloadCache) and
                // the cache's budget spares them while the entry is listed (CacheManager.isProtected).
                infoHash?.let { hash ->
                    val cache = service.engine.streams.cache
                    val dir = File(cache.cacheDir, hash)
                    val now = System.currentTimeMillis()
                    val key = TorrentCacheKey(hash, "cache:$NO_ID", NO_ID)
                    cache.cacheDao.upsert(TorrentCacheEntity(
                        hash, dir.path, dir.walkTopDown().filter { it.isFile }.sumOf { it.length() }, now, now, false, 0L, key.rootId, key.generation,
                    ))
                    downloadEntryId?.let { id -> service.stateReporter.addCached(id, hash) }
                }
                service.reportState(downloadEntryId, DownloadQueued)
            }
            else -> service.reportStopped(downloadEntryId, service.toStopReason(reason))
        }
        service.stopIfCurrent(scope)
    }

    /**
     * The engine's part: open the torrent of [request] for OwnerPurpose.Download on the service's
     * engine the way every stream is opened (resolveHandle, then runPreparation, which opens a
     * regular session for this purpose), hand the session to service.diskState as its disk
     * monitor, and wrap its status flow in
     * ServiceWrappedFlow (DownloadStatusEmitter), one decision a status sample. The asked-for
     * region runs from the request's downloadFromBytes to the end of the file; without a file
     * index the whole torrent is wanted. Progress is reported under the download entry id.
     */
    @Suppress("UNCHECKED_CAST")
    private fun decisions(): Flow<BackgroundDecision> = flow {
        val engine = service.engine
        val torrent = engine.runPreparation(engine.resolveHandle(null, request), request)
        service.diskState = torrent.diskMonitor
        infoHash = torrent.infoHash
        val layout = torrent.header
        val region = PieceRange(layout.pieceIndexAt(request.downloadFromBytes), layout.lastPieceIndex())
        val regionBytes = layout.coveredBytes(region) { true }
        // The start was let through on the network of that moment, so a metered one then means
        // metered downloads were allowed; on Wi-Fi or Ethernet a later metered network stops it.
        val startKind = service.networkKindProvider.currentKind()
        val cellularAllowed = MutableStateFlow(startKind == NetworkKind.Cellular || startKind == NetworkKind.Other)
        // The session publishes its status when polled: once a second while the decisions run,
        // so each poll's counters and pieces come to the emitter as a sample.
        val poll = scope.launch {
            while (true) {
                delay(STATUS_POLL_MS)
                torrent.pollStatus()
            }
        }
        // The handle is closed once the decisions end, however they end.
        torrent.use {
            try {
            emitAll(
                ServiceWrappedFlow(
                    torrent.status, service, torrent, layout, region, request.fileIndex == null,
                    activeTransfer, confirmedNetwork != null, service.networkKindProvider, confirmedRouteRevision,
                    cellularAllowed, confirmedNetwork, downloadEntryId, ThrottleState(SystemClock.elapsedRealtime()),
                    regionBytes, service.estimateDurationMs(request, layout.fileLengthBytes, regionBytes),
                ) as Flow<BackgroundDecision>
            )
            } finally {
                poll.cancel()
            }
        }
    }

    private companion object {
        const val STATUS_POLL_MS = 1_000L
        /** The source ids DownloadRegistry.addCached binds with: the cache's own root. */
        const val NO_ID = "00000000-0000-0000-0000-000000000000"
    }
}
