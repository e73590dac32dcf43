/*
 * Runs one background torrent download at a time inside a dataSync foreground service.
 * onStartCommand turns the start intent into a DownloadTransfer and a TorrentStreamRequest,
 * promotes the service to foreground, and checks the generation against the DownloadConduit. It
 * then replaces any previous download by releasing its handoff, cancelling its scope and closing
 * its disk monitor, and launches BackgroundDownloadRoutine in a fresh scope. The routine calls
 * back into the internal helpers for disk state, making room, file confirmation, progress and stop
 * reporting. sessionScope marks which download is current, and stopIfCurrent compares against it
 * under lock, so a finished older scope cannot stop a newer one. Beside the routine the scope
 * waits for the background setting to be switched off (stopWhenSwitchedOff) and shows the entry's
 * progress in the notification.
 */
package org.tordelor.torrent.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.net.Network
import android.os.IBinder
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.IntentCompat
import app.torrent.download.BackgroundDecision
import app.torrent.download.BackgroundDownloadRoutine
import background.DownloadAdmission
import app.torrent.download.DownloadGate as DownloadConduit
import app.torrent.download.InjectableService
import app.torrent.download.StopReason
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import app.anime.TorrentMetadataDescriptor
import app.cache3.DiskState
import monitor.DownloadedFile
import app.cache3.NetworkEndpoint as NetworkKind
import org.tordelor.torrent.libtorrent.TorrentEngine as TorrentSession
import app.cache2.TorrentCacheKey
import app.cache.CacheSettings
import torrent.DiskStateMonitor
import app.torrent2.Magnet
import app.torrent2.NetworkKindMonitor
import app.torrent2.OwnerPurpose
import app.torrent2.TorrentFile
import app.torrent2.TorrentStreamRequest
import app.download.DownloadRecipient
import app.download.DownloadRegistry
import app.download.DownloadSourceKey
import app.download.DownloadState
import app.download.DownloadTransfer
import app.download.Downloading
import app.download.StalledUpdate
import app.torrent.download.stopWhenSwitchedOff
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import app.download.StopCause
import app.download.DownloadIdle as StoppedState
import app.download.TransferRegistry
import app.download.TransferResult
import java.util.concurrent.CancellationException
import javax.inject.Inject

/**
 * Foreground (dataSync) service that runs a background torrent download
 * for a handed-off transfer and reports its stop state.
 */
@AndroidEntryPoint
class TorrentDownloadService : InjectableService() {

    /**
     * Handoffs, admissions and the current-generation check all come from this conduit; every
     * accept, release and admission in this class goes through it.
     */
    var coordinator: DownloadConduit = DownloadConduit(TransferRegistry())

    /**
     * Receives every DownloadState passed to reportState, keyed by the download entry id.
     */
    var stateReporter: DownloadRegistry = DownloadRegistry()

    /**
     * The transfer being served; released when it is replaced, on timeout
     * and when the service is destroyed.
     */
    private var activeRequest: DownloadTransfer? = null

    /**
     * Scope of the running download. Assigned under [lock].
     */
    private var sessionScope: CoroutineScope? = null
    /**
     * Guards writes to sessionScope and the identity check in stopIfCurrent. It is separate from
     * conduit.lock, which guards admissions.
     */
    private val lock = Any()

    @Inject lateinit var engine: TorrentSession

    @Inject lateinit var networkKindProvider: NetworkKindMonitor

    @Inject lateinit var torrentSettings: CacheSettings

    /**
     * Disk monitor of the running download; closed when the download is
     * replaced or the service is destroyed.
     */
    @Volatile
    internal var diskState: DiskStateMonitor? = null

    /**
     * Dispatcher of every download scope built in onStartCommand.
     */
    @Inject lateinit var ioDispatcher: CoroutineDispatcher

    /** Download entry that stop states are reported to. */
    private var transferId: String? = null

    /**
     * Exception handler added to every download scope.
     */
    private val coroutineContext = CoroutineExceptionHandler { _, failure ->
        Log.w("TorrentDownloadSvc", "background download failed", failure)
    }

    /**
     * The service is only started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // This channel id must match the one buildNotification uses. It is created here so it
        // exists before any onStartCommand promotes the service to foreground.
        val channel = NotificationChannel(
            "torrent_download",
            "Фоновая загрузка",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = null
            group = null
            setShowBadge(false)
            setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT)
            enableLights(false)
            lightColor = Color.TRANSPARENT
            setVibrationPattern(null)
            enableVibration(false)
        }
        NotificationManagerCompat.from(this).createNotificationChannel(channel)

        torrentSettings
    }

    /**
     * Teardown order: the entry is reported stopped while transferId is still set, then the
     * handoff is released, the scope is cancelled and the disk monitor is closed. runCatching
     * keeps a failing close from skipping super.onDestroy.
     */
    override fun onDestroy() {
        reportState(transferId, StoppedState(StopCause.Other))
        activeRequest?.let { coordinator.handoffs.release(it) }
        activeRequest = null
        sessionScope?.cancel()
        synchronized(lock) { sessionScope = null }
        runCatching { diskState?.close() }
        diskState = null
        super.onDestroy()
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        // Stop and dismiss actions end the service only when no download scope is active. A
        // running download is left to end on its own and stop the service through stopIfCurrent.
        val stopIntent = intent?.action == "org.tordelor.torrent.STOP_PHONE_DOWNLOAD"
        val dismissIntent = intent?.action == "org.tordelor.torrent.DISMISS_PHONE_DOWNLOAD"
        if (stopIntent || dismissIntent) {
            intent?.getStringExtra("org.tordelor.torrent.DOWNLOAD_NOTIFICATION_TOKEN")
            torrentSettings
            val scope = sessionScope
            if (scope == null || !scope.isActive) {
                stopSelf(startId)
            }
            return START_NOT_STICKY
        }

        // transfer is null when the id, the recipient id or a positive recipient generation is
        // missing. The source key is optional, but once a hash is given it needs a file index of 0
        // or more and a source id above 0, or the whole transfer is null. For example, a hash
        // without TRANSFER_FILE reads -1, fails takeIf and yields null.
        val transfer = intent?.let {
            val id = intent.getStringExtra("org.tordelor.torrent.TRANSFER_ID")
                ?: return@let null
            val recipientId = intent.getStringExtra("org.tordelor.torrent.RECIPIENT_ID")
                ?: return@let null
            val recipientGeneration = intent
                .getLongExtra("org.tordelor.torrent.RECIPIENT_GENERATION", -1L)
                .takeIf { it > 0L }
                ?: return@let null
            val transferHash = intent.getStringExtra("org.tordelor.torrent.TRANSFER_HASH")
            val sourceKey = if (transferHash != null) {
                val file = intent
                    .getIntExtra("org.tordelor.torrent.TRANSFER_FILE", -1)
                    .takeIf { it >= 0 }
                    ?: return@let null
                val sourceId = intent
                    .getLongExtra("org.tordelor.torrent.TRANSFER_SOURCE", -1L)
                    .takeIf { it > 0L }
                    ?: return@let null
                DownloadSourceKey(transferHash, file, sourceId)
            } else {
                null
            }
            DownloadTransfer(id, sourceKey, DownloadRecipient(recipientId, recipientGeneration))
        }
        val downloadEntryId = intent
            ?.getStringExtra("org.tordelor.torrent.DOWNLOAD_ENTRY_ID")

        // A missing generation becomes 0, and coordinator.isCurrent then judges that value like
        // any other.
        val generation = intent
            ?.getLongExtra("org.tordelor.torrent.DOWNLOAD_GENERATION", 0L)
            ?: 0L

        torrentSettings
        // Promotion comes before the request is parsed, so even an intent rejected below has
        // called startForeground.
        try {
            val notification = buildNotification(null)
            ServiceCompat.startForeground(
                this,
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
            )
        } catch (failure: RuntimeException) {
            // The handoff is released by its raw id here, because transfer may be null. The entry
            // is reported as StartRefused, and a download that is already active keeps the service
            // alive.
            coordinator.handoffs.releaseById(intent?.getStringExtra("org.tordelor.torrent.TRANSFER_ID"))
            Log.w("TorrentDownloadSvc", "foreground promotion refused", failure)
            reportState(downloadEntryId, StoppedState(StopCause.StartRefused))
            val scope = sessionScope
            if (scope != null && scope.isActive) {
                return START_NOT_STICKY
            }
            stopSelf(startId)
            return START_NOT_STICKY
        }

        // The request needs INFO_HASH. Placement is all-or-nothing: if any of the three placement
        // extras is present, all three must be present and toPlacement must succeed, or the
        // request becomes null. A TORRENT_URL selects a TorrentFile source whose metadata size
        // defaults to 0; without one, MAGNET_URI is required.
        val request = intent?.let {
            intent.getStringExtra("org.tordelor.torrent.INFO_HASH")
                ?.let { infoHash ->

                    val hasPlacement = listOf(
                        "org.tordelor.torrent.PLACEMENT_HASH",
                        "org.tordelor.torrent.PLACEMENT_ROOT",
                        "org.tordelor.torrent.PLACEMENT_GENERATION",
                    )
                        .any(intent::hasExtra)
                    val placement = if (hasPlacement) {
                        val hash = intent
                            .getStringExtra("org.tordelor.torrent.PLACEMENT_HASH")
                            ?: return@let null
                        val root = intent
                            .getStringExtra("org.tordelor.torrent.PLACEMENT_ROOT")
                            ?: return@let null
                        val content = intent
                            .getStringExtra("org.tordelor.torrent.PLACEMENT_GENERATION")
                            ?: return@let null
                        TorrentCacheKey(hash, root, content)
                            .toPlacement()
                            ?: return@let null
                    } else {
                        null
                    }
                    val torrentUrl = intent
                        .getStringExtra("org.tordelor.torrent.TORRENT_URL")
                    val source = if (torrentUrl != null) {
                        val metadataHash = intent
                            .getStringExtra("org.tordelor.torrent.METADATA_SHA")
                        val metadataSize = intent
                            .getLongExtra("org.tordelor.torrent.METADATA_SIZE", 0L)
                        TorrentFile(
                            url = torrentUrl,
                            metadata = TorrentMetadataDescriptor.create(
                                sha256 = metadataHash,
                                sizeBytes = metadataSize,
                            ),
                        )
                    } else {
                        Magnet(
                            intent.getStringExtra("org.tordelor.torrent.MAGNET_URI")
                                ?: return@let null
                        )
                    }
                    // FILE_INDEX and CATALOGUE_DURATION_MIN use -1 for absent and map it to null.
                    // DOWNLOAD_FROM defaults to byte offset 0.
                    TorrentStreamRequest(
                        infoHash = infoHash,
                        source = source,
                        fileIndex = intent
                            .getIntExtra("org.tordelor.torrent.FILE_INDEX", -1)
                            .takeIf { it != -1 },
                        purpose = OwnerPurpose.Download,
                        downloadFromBytes = intent.getLongExtra(
                            "org.tordelor.torrent.DOWNLOAD_FROM",
                            0L,
                        ),
                        catalogueDurationMinutes =
                            intent.getIntExtra("org.tordelor.torrent.CATALOGUE_DURATION_MIN", -1)
                                .takeIf { it != -1 },
                        requestedPlacement = placement,
                    )
                }
        }
        // If either parse fails, this start ends. A previous download that is still active keeps
        // running and keeps the service.
        if (request == null || transfer == null) {
            coordinator.handoffs.releaseById(intent?.getStringExtra("org.tordelor.torrent.TRANSFER_ID"))
            Log.w(
                "TorrentDownloadSvc",
                "no request in the start intent, stopping",
            )
            val scope = sessionScope
            if (scope == null || !scope.isActive) {
                stopSelf(startId)
                return START_NOT_STICKY
            }
            return START_NOT_STICKY
        }
        // The intent is rejected when its generation is no longer current or the handoffs refuse
        // this transfer.
        if (
            !coordinator.isCurrent(generation) ||
            !coordinator.handoffs.canAccept(generation, transfer)
        ) {
            // A redelivery of the transfer already being served must neither release its own
            // handoff nor report its entry stopped, so both steps are skipped when it equals
            // activeRequest.
            if (transfer != activeRequest) {
                coordinator.handoffs.releaseById(
                    intent?.getStringExtra("org.tordelor.torrent.TRANSFER_ID")
                )
            }
            Log.i(
                "TorrentDownloadSvc",
                "background download intent rejected: " +
                    "stale or clearing generation=$generation",
            )
            if (transfer != activeRequest) {
                reportState(downloadEntryId, StoppedState(StopCause.Other))
            }
            val scope = sessionScope
            if (scope == null || !scope.isActive) {
                stopSelf(startId)
                return START_NOT_STICKY
            }
            return START_NOT_STICKY
        }
        // transferId is set only after acceptance, so onDestroy and onTimeout report against the
        // entry actually being served.
        transferId = downloadEntryId

        val network = intent?.let { bound ->
            IntentCompat.getParcelableExtra(
                bound,
                "org.tordelor.torrent.DOWNLOAD_NETWORK",
                Network::class.java,
            )
        }
        // -1 means no route revision was sent; network is null when the extra is absent.
        val routeRevision = intent?.getLongExtra(
            "org.tordelor.torrent.DOWNLOAD_ROUTE_REVISION",
            -1L,
        ) ?: -1L
        // The previous download is released, cancelled and its disk monitor closed before the new
        // scope exists, so the old routine is already cancelled when the new one launches.
        activeRequest?.let { coordinator.handoffs.release(it) }
        activeRequest = transfer
        synchronized(lock) { sessionScope.also { sessionScope = null } }?.cancel()
        runCatching { diskState?.close() }
        diskState = null

        // SupervisorJob keeps one failed child from cancelling its siblings, and coroutineContext
        // adds the logging handler. The scope is published under lock so that stopIfCurrent sees
        // it.
        val scope = CoroutineScope(
            SupervisorJob() + ioDispatcher + coroutineContext
        ).also { synchronized(lock) { sessionScope = it } }

        // Admit the new scope only while its generation is still current.
        val conduit = coordinator
        val job = scope.coroutineContext.job
        val onClosed = { stopIfCurrent(scope) }
        // The generation is checked again under conduit.lock, because it may have changed since
        // the check above. The admission joins conduit.admissions only while the generation is
        // current, and it removes itself when the scope's job completes. onClosed, handed to the
        // admission, calls stopIfCurrent for this scope.
        val admission = synchronized(conduit.lock) {
            if (!conduit.isCurrent(generation)) {
                null
            } else {
                DownloadAdmission(job, onClosed).also { admitted ->
                    conduit.pending.add(admitted)
                    job.invokeOnCompletion {
                        synchronized(conduit.lock) { conduit.pending.remove(admitted) }
                    }
                }
            }
        }

        // The generation lost the race, so the handoff is released, the entry is reported stopped
        // and the scope is cancelled. stopIfCurrent then stops the service, since no newer scope
        // has replaced this one yet.
        if (admission == null) {
            coordinator.handoffs.release(transfer)
            reportState(downloadEntryId, StoppedState(StopCause.Other))
            scope.cancel()
            stopIfCurrent(scope)
        } else {
            // The handoff is released when the routine's job completes, whether it finished,
            // failed or was cancelled.
            val session = coordinator.handoffs.sessionFor(transfer)
            scope.launch(
                block = BackgroundDownloadRoutine(
                    session = session,
                    service = this,
                    downloadEntryId = downloadEntryId,
                    scope = scope,
                    confirmedNetwork = network,
                    confirmedRouteRevision = routeRevision,
                    activeTransfer = transfer,
                    generation = generation,
                    request = request,
                    admission = admission,
                ),
            ).invokeOnCompletion { coordinator.handoffs.release(transfer) }
            // Switching background downloading off in the settings ends this download.
            scope.launch(
                block = stopWhenSwitchedOff(
                    torrentSettings.totalSize.stateIn(scope, SharingStarted.Eagerly, null),
                    this, downloadEntryId ?: request.infoHash, scope,
                ),
            )
            // The entry's progress shows in the foreground notification as it comes in.
            scope.launch {
                stateReporter.entryFlow.collect { entries ->
                    entries.firstOrNull { it.id == downloadEntryId }?.state
                        ?.takeIf { it is Downloading || it is StalledUpdate }
                        ?.let { runCatching { NotificationManagerCompat.from(this@TorrentDownloadService).notify(NOTIFICATION_ID, buildNotification(it)) } }
                }
            }
        }

        return START_NOT_STICKY
    }

    /**
     * Builds the ongoing, silent, low-priority notification on the channel created in onCreate.
     */
    private fun buildNotification(state: DownloadState?): Notification =
        NotificationCompat.Builder(this, "torrent_download")
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle("Streambox")
            .setOngoing(true)
            .setSilent(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .apply {
                // The running download's share on disk, in the words of the Downloads tab.
                val (done, total) = when (state) {
                    is Downloading -> state.doneBytes to state.totalBytes
                    is StalledUpdate -> (state.totalBytes - state.remainingBytes) to state.totalBytes
                    else -> return@apply
                }
                val percent = if (total > 0) (done * 100 / total).toInt() else 0
                setContentText(if (state is StalledUpdate) "Загрузка стоит: раздающие не отвечают" else "Загружается: $percent%")
                setProgress(100, percent, total <= 0)
            }
            .build()

    /**
     * States for a null id are dropped, so a download without an entry id reports nothing.
     */
    internal fun reportState(viewerId: String?, state: DownloadState) {
        viewerId?.let { stateReporter.reportState(it, state) }
    }

    internal fun reportStopped(viewerId: String?, cause: StopCause) {
        reportState(viewerId, StoppedState(cause))
    }

    /**
     * A scope that a newer onStartCommand has replaced does not stop the service when it closes;
     * only the scope stored in sessionScope can.
     */
    internal fun stopIfCurrent(scope: CoroutineScope) {
        synchronized(lock) {
            if (sessionScope === scope) {
                stopSelf()
            }
        }
    }

    /** Estimated download time from the catalogue duration, or null without one. */
    internal fun estimateDurationMs(
        request: TorrentStreamRequest,
        selectionLength: Long,
        elapsedMs: Long,
    ): Long? {
        // Without a catalogue duration there is no estimate.
        val totalMinutes = request.catalogueDurationMinutes ?: return null

        return if (selectionLength > 0) {
            // For example, elapsedMs 1000, totalMinutes 2 and selectionLength 120000 give 1000 * 2
            // * 60000 / 120000 = 1000. A selectionLength of 0 or less returns null, which also
            // avoids dividing by zero.
            val estimate = elapsedMs * totalMinutes * 60_000 / selectionLength
            estimate
        } else {
            null
        }
    }

    /** Bytes that may still be written: the tighter of the cache cap and the disk floor. */
    internal fun headroomBytes(disk: DiskState): Long =
        minOf(
            disk.budgetBytes?.let { it - disk.othersBytes - disk.thisTorrentBytes } ?: Long.MAX_VALUE,
            disk.usableSpaceBytes - disk.headroomBytes,
        )

    /** True when the disk floor, not the cache cap, limits the headroom. */
    internal fun isDiskBound(disk: DiskState): Boolean =
        disk.usableSpaceBytes - disk.headroomBytes <
            (disk.budgetBytes?.let { it - disk.othersBytes - disk.thisTorrentBytes } ?: Long.MAX_VALUE)

    /**
     * Read failures other than cancellation are logged and turned into null. CancellationException
     * is rethrown so that cancelling the coroutine still stops it.
     */
    internal suspend fun readDiskState(disk: DiskStateMonitor): DiskState? =
        try {
            disk.readState()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.w("TorrentDownloadSvc", "disk state unreadable: ${e.message}", e)
            null
        }

    /**
     * Failures are logged and swallowed, so the call returns normally whether or not room was
     * made.
     */
    internal suspend fun makeRoom(disk: DiskStateMonitor, bytes: Long) {
        try {
            disk.makeRoom(bytes)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.w("TorrentDownloadSvc", "make room failed: ${e.message}", e)
        }
    }

    /**
     * Only Exception is caught here, unlike the Throwable handlers around it, so Errors propagate.
     * A failed estimate counts as 0 reclaimable bytes.
     */
    internal suspend fun estimateReclaimableBytes(disk: DiskStateMonitor): Long =
        try {
            disk.reclaimableBytes()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("TorrentDownloadSvc", "could not estimate space to reclaim: ${e.message}", e)
            0L
        }

    /**
     * Waits for the transfer's save result, if any, and then confirms the
     * file on disk; false when the transfer was not saved or confirming failed.
     */
    internal suspend fun confirmFile(
        disk: DiskStateMonitor,
        file: DownloadedFile,
        transfer: DownloadTransfer?,
    ): Boolean {
        // When the transfer has a session, this suspends until its save result is known. Any
        // result other than Saved returns false without touching the disk. Without a transfer or a
        // session, confirmation goes straight to disk.
        val session = transfer?.let { coordinator.handoffs.sessionFor(it) }
        if (session != null && session.completion.await() != TransferResult.Saved) {
            return false
        }
        return try {
            disk.confirm(file)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.w("TorrentDownloadSvc", "file confirmation failed", e)
            false
        }
    }

    internal fun stopForNetwork(viewerId: String?, kind: NetworkKind) {
        // NetworkKind.None maps to NoNetwork; any other kind means a connection exists but the
        // download stopped, so it maps to NetworkUnsuitable.
        val cause = if (kind == NetworkKind.None) {
            StopCause.NoNetwork
        } else {
            StopCause.NetworkUnsuitable
        }
        Log.i(
            "TorrentDownloadSvc",
            "background download stopped: ${StopReason.NetworkNotAllowed} cause=$cause kind=$kind",
        )
        reportState(viewerId, StoppedState(cause))
    }

    internal fun watchProgress(
        scope: CoroutineScope,
        progress: Flow<DownloadState>,
        viewerId: String?,
    ) {
        // Collection runs in the download scope, so it ends when that scope is cancelled. Each
        // state is forwarded unchanged.
        scope.launch {
            progress.collect { state -> reportState(viewerId, state) }
        }
    }

    /**
     * Maps why the download stopped to the cause shown to the user.
     */
    internal fun toStopReason(reason: StopReason?): StopCause = when (reason) {
        // A null reason and the unspecific reasons all collapse to StopCause.Other.
        null,
        StopReason.Finished,
        StopReason.RegionDone -> StopCause.Other
        StopReason.SwitchedOff -> StopCause.SwitchedOff
        StopReason.NoSpace -> StopCause.NoSpace
        StopReason.CacheFull -> StopCause.CacheFull
        StopReason.DiskUnreadable,
        StopReason.DiskDisconnected -> StopCause.DiskUnreadable
        // The live network kind picks between NoNetwork and NetworkUnsuitable, the same split
        // stopForNetwork makes.
        StopReason.NetworkNotAllowed -> {
            torrentSettings
            if (networkKindProvider.currentKind() == NetworkKind.None) {
                StopCause.NoNetwork
            } else {
                StopCause.NetworkUnsuitable
            }
        }
        StopReason.SwarmDead -> StopCause.SwarmDead
    }

    /**
     * Runs when the system ends the dataSync foreground time. It reports SystemTimeout, releases
     * the handoff, cancels the download and stops for this startId.
     */
    override fun onTimeout(startId: Int) {
        Log.i("TorrentDownloadSvc", "dataSync FGS timeout, stopping")
        reportState(transferId, StoppedState(StopCause.SystemTimeout))
        activeRequest?.let { coordinator.handoffs.release(it) }
        sessionScope?.cancel()
        stopSelf(startId)
    }

    /**
     * The two-argument overload delegates here, so both entry points behave the same.
     */
    override fun onTimeout(startId: Int, fgsType: Int) = onTimeout(startId)

    companion object {
        // Every startForeground call uses this one id, so a new start replaces the same
        // notification.
        private const val NOTIFICATION_ID = 4201

        // A prebuilt decision carrying StopReason.DiskUnreadable, which toStopReason maps to
        // StopCause.DiskUnreadable.
        val DISK_UNREADABLE = BackgroundDecision(false, StopReason.DiskUnreadable)
    }
}
