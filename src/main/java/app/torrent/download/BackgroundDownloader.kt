/*
 * Starts and stops the background torrent download service. startDownload runs a chain of checks:
 * the session's placement, the gate's generation, the background setting, and the network kind
 * against the metered setting. It rejects the session at the first failed check. Once the checks
 * pass, it claims a handoff from the gate, records an AfterExit registry entry when given an
 * anchor, and queues a ServiceStartTask carrying an Intent built from the request. stopDownload
 * releases the held transfer, settles the registry entry and queues a stop task. Both go through
 * one single-thread executor, so a stop runs after any start queued before it.
 */
package app.torrent.download

import android.content.Context
import android.content.Intent
import android.util.Log

import app.download.DownloadEntry
import app.download.TransferKind as DownloadKind
import app.download.DownloadRegistry
import app.download.DownloadSubject
import app.download.DownloadTransfer
import app.download.PendingState
import app.download.TimeoutWaiter
import app.download.DownloadIdle as StopOutcome
import app.download.StopCause as StopStatus
import app.download.TransferSession

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

import app.cache3.NetworkEndpoint as NetworkKind

import org.tordelor.torrent.service.TorrentDownloadService

import app.storage2.CacheRootId
import app.storage2.LibraryRootId


import app.cache.SettingsStore as TorrentSettings

import app.torrent2.NetworkKindMonitor
import app.torrent2.Magnet
import app.torrent2.TorrentFile
import app.torrent2.TorrentStreamRequest

import app.background.NamedThreadFactory as TaskThreadFactory

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class BackgroundDownloader internal constructor(
    val context: Context,
    internal val networkKindProvider: NetworkKindMonitor,
    torrentSettings: TorrentSettings,
    dispatcher: CoroutineDispatcher,
    val downloadGate: DownloadGate,
    val registry: DownloadRegistry,
) {

    @Volatile
    var downloadEntryId: String? = null

    @Volatile
    var transfer: DownloadTransfer? = null

    /**
     * There are no core threads and at most one worker, which exits after 30 idle seconds. The
     * unbounded queue keeps tasks in submission order.
     */
    val executor =
        ThreadPoolExecutor(
            0,
            1,
            30L,
            TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            TaskThreadFactory(2),
        )

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others in this scope.
     */
    val downloadScope = CoroutineScope(SupervisorJob() + dispatcher)

    /** Fail closed while the user's download policy has not been read. */
    val startSetting: StateFlow<Boolean?> =
        torrentSettings.allowMeteredDownload.stateIn(downloadScope, SharingStarted.Eagerly, null)
    /**
     * This flow starts as null. startDownload proceeds only once it is true, and refuses on both
     * false and null.
     */
    val stopSetting: StateFlow<Boolean?> =
        torrentSettings.backgroundDownloadEnabled.stateIn(downloadScope, SharingStarted.Eagerly, null)

    /**
     * Starts the service on the single worker thread.
     */
    internal fun startDownload(req: TorrentStreamRequest, anchor: DownloadSubject?, session: TransferSession?) {
        // A session with its own scheduler placement rejects a request that names a different
        // placement. A request with no placement passes and later takes the session's placement.
        val scheduled = session?.scheduler
        if (scheduled != null) {
            val requested = req.requestedPlacement
            if (requested != null && requested != scheduled) {
                session.reject()
                return
            }
        }
        // The generation is read under the gate lock, and a closed gate yields null and refuses
        // the start. The captured value lets the later recheck notice a gate change made in
        // between.
        val generation = synchronized(downloadGate.lock) {
            downloadGate.generation.takeIf { !downloadGate.closed }
        } ?: run {
            session?.reject()
            Log.i(TAG, "background download start rejected: cache clear in progress")
            return
        }
        when (stopSetting.value) {
            true -> Unit
            false -> {
                // Switched off: no background handoff runs at all.
                session?.reject()
                Log.i(
                    TAG,
                    "${StopReason.SwitchedOff}: $STOP_SWITCHED_OFF",
                )
                return
            }
            null -> {
                // Not read yet: refuse.
                session?.reject()
                Log.i(TAG, "background download start rejected: setting not read yet")
                return
            }
        }
        val allowed = startSetting.value
        // Wifi and Ethernet always pass, Cellular and Roaming pass only when allowed is true, and
        // None never passes. A failing kind becomes text such as kind=Cellular, which is logged.
        val blockedBy = run {
            val kind = networkKindProvider.currentKind()
            val permitted = when (kind) {
                NetworkKind.WiFi,
                NetworkKind.Ethernet,
                -> true
                NetworkKind.Cellular, NetworkKind.Other -> allowed == true
                NetworkKind.None -> false
            }
            "kind=$kind".takeUnless { permitted }
        }
        if (blockedBy != null) {
            session?.reject()
            Log.i(TAG, "background download start rejected: NetworkNotAllowed $blockedBy allow=$allowed")
            return
        }
        // The generation is rechecked and the handoff made under the same lock. A close or
        // generation change after the first read therefore refuses the start, as does handOff
        // returning null. isCurrent locks the same monitor again, which JVM monitors allow.
        val accepted = synchronized(downloadGate.lock) {
            if (downloadGate.isCurrent(generation)) {
                downloadGate.handoffs.open(session, generation)
            } else {
                null
            }
        } ?: run {
            session?.reject()
            return
        }
        // The accepted transfer is kept so that stopDownload can release it.
        transfer = accepted
        if (session != null) {
            downloadScope.launch { TimeoutWaiter(session).await() }
        }
        // Replaces any earlier AfterExit entry with a fresh one.
        val entryId = if (anchor != null) {
            val kind = DownloadKind.AfterExit
            // Under the registry lock, the counter makes a fresh id, for example AfterExit-3 after
            // 2. Earlier AfterExit entries are dropped, and results keyed by ids no longer kept
            // are removed before the new entry is appended.
            synchronized(registry.lock) {
                val id = "AfterExit-${++registry.counter}"
                val entry = DownloadEntry(id, kind, anchor, null, PendingState, null)
                val kept = registry.entries.value.filter { it.kind != kind }
                registry.results.keys.retainAll(kept.map { it.id }.toSet())
                registry.entries.value = kept + entry
                id
            }
        } else {
            null
        }
        // This stays null when no anchor was given, in which case stopDownload settles no registry
        // entry.
        downloadEntryId = entryId
        // The session's placement wins over the requested one.
        val persisted = req.copy(
            requestedPlacement = scheduled ?: req.requestedPlacement,
        )
        // Optional values are either sent as -1 (file index and catalogue duration) or left out
        // (placement, torrent metadata, transfer key and entry id).
        val intent = Intent(context, TorrentDownloadService::class.java).apply {
            putExtra("org.tordelor.torrent.INFO_HASH", persisted.infoHash)
            persisted.requestedPlacement?.let { p ->
                val root = when (val current = p.rootId) {
                    is CacheRootId -> "cache:${current.namespace}"
                    is LibraryRootId -> "library:${current.libraryId}:${current.fileSystemUuid.orEmpty()}"
                }
                putExtra("org.tordelor.torrent.PLACEMENT_HASH", p.infoHash)
                putExtra("org.tordelor.torrent.PLACEMENT_ROOT", root)
                putExtra("org.tordelor.torrent.PLACEMENT_GENERATION", p.generation.toString())
            }
            when (val src = persisted.source) {
                is Magnet -> putExtra("org.tordelor.torrent.MAGNET_URI", src.uri)
                is TorrentFile -> {
                    putExtra("org.tordelor.torrent.TORRENT_URL", src.url)
                    src.metadata?.let {
                        putExtra("org.tordelor.torrent.METADATA_SHA", it.sha256)
                        putExtra("org.tordelor.torrent.METADATA_SIZE", it.sizeBytes)
                    }
                }
            }
            putExtra("org.tordelor.torrent.FILE_INDEX", persisted.fileIndex ?: -1)
            putExtra("org.tordelor.torrent.DOWNLOAD_FROM", persisted.downloadFromBytes)
            putExtra(
                "org.tordelor.torrent.CATALOGUE_DURATION_MIN",
                persisted.catalogueDurationMinutes ?: -1,
            )
            putExtra("org.tordelor.torrent.DOWNLOAD_GENERATION", generation)
            putExtra("org.tordelor.torrent.TRANSFER_ID", accepted.id)
            putExtra("org.tordelor.torrent.RECIPIENT_ID", accepted.recipient.id)
            putExtra(
                "org.tordelor.torrent.RECIPIENT_GENERATION",
                accepted.recipient.generation,
            )
            accepted.key?.let { source ->
                putExtra("org.tordelor.torrent.TRANSFER_HASH", source.infoHash)
                putExtra("org.tordelor.torrent.TRANSFER_FILE", source.fileIndex)
                putExtra("org.tordelor.torrent.TRANSFER_SOURCE", source.generation)
            }
            entryId?.let { putExtra("org.tordelor.torrent.DOWNLOAD_ENTRY_ID", it) }
        }
        try {
            // If the executor refuses the task, the claimed handoff is released and any entry is
            // finished as StartRefused, so nothing stays reserved.
            executor.execute(StartForegroundTask(this, generation, accepted, entryId, intent))
        } catch (error: RuntimeException) {
            downloadGate.handoffs.release(accepted)
            entryId?.let { registry.finish(it, StopOutcome(StopStatus.StartRefused)) }
            Log.w(TAG, "cannot queue the background download: ${error.message}")
        }
    }

    /**
     * Stops the queue on its own thread, in order behind any start.
     */
    fun stopDownload(
        reason: TransferKind,
    ) {
        // The transfer is released and cleared first, so a repeated call releases nothing more.
        // Playback finishes the entry with Viewer status, and Foreground releases it by id.
        transfer?.let { downloadGate.handoffs.release(it) }
        transfer = null
        val entryId = downloadEntryId
        if (entryId != null) {
            when (reason) {
                TransferKind.Playback -> registry.finish(entryId, StopOutcome(StopStatus.Viewer))
                TransferKind.Foreground -> registry.remove(entryId)
            }
        }
        // The stop task is queued behind any pending ServiceStartTask on the single worker, so it
        // runs after that start.
        executor.execute { context.stopService(Intent(context, TorrentDownloadService::class.java)) }
    }

    private companion object {
        const val TAG = "TorrentDownloadSvc"
        const val STOP_SWITCHED_OFF = "выключена в настройках — докачка не начата"
    }
}
