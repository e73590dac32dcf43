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
import app.download.DownloadQueued
import app.download.DownloadTransfer
import app.download.TransferSession
import app.torrent2.TorrentStreamRequest
import background.DownloadAdmission
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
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

    override suspend fun invoke(downloadScope: CoroutineScope) {
        val decision = decisions().first { !it.keepRunning }
        when (val reason = decision.stopReason) {
            StopReason.Finished, StopReason.RegionDone -> service.reportState(downloadEntryId, DownloadQueued)
            else -> service.reportStopped(downloadEntryId, service.toStopReason(reason))
        }
        service.stopIfCurrent(scope)
    }

    /**
     * The engine's part: open the torrent of [request] for OwnerPurpose.Download on the service's
     * engine, hand its DiskStateMonitor to service.diskState, and wrap its status flow in
     * ServiceWrappedFlow (DownloadStatusEmitter). The engine's entry point is not in the build yet.
     */
    private fun decisions(): Flow<BackgroundDecision> =
        TODO("the torrent engine's download stream (TorrentEngine) is not in the build yet")
}
