/*
 * Holds the state of one streaming session for a single file of a torrent, and handles shutting it
 * down. forgetStopPoint waits for the stop's requests to settle and drops the pieces it may drop,
 * always releasing the stop's lease. It then waits for transfer progress, verifies pieces, saves
 * if asked, publishes state, logs and completes the completion deferred. cleanupPreparation waits
 * for the session scope's job, clears piece deadlines, resets read-ahead, unregisters the cache
 * client and runs the preparation cleanup callback.
 */
package org.tordelor.torrent.libtorrent

import androidx.media3.decoder.ffmpeg.d_2
import buffer.ReadBuffer
import cache.CacheBudget
import cache.CacheClient
import cache.CacheEntry
import cache.CacheRegistry
import handle.HandleOptions
import handle.HandleRef
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import nb.LogLevel
import media.MediaProbe
import org.tordelor.common.platform.Platform
import pieces.PieceMap
import pieces.PieceWindow
import requests.RequestStatus
import session.PersistableTorrentSession
import session.SessionHost
import stoppoint.forgetPieces
import java.io.File
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The constructor is private, so instances can only be built from inside this class or its
 * companion.
 */
class TorrentSession private constructor(
    val handleRef: HandleRef,
    val pieceFlusher: PieceFlusher,
    val cacheRegistry: CacheRegistry,
    val sessionHost: SessionHost,
    val infoHash: String,
    val fileIndex: Int,
    val ownerId: Int,
    val ownerTracker: OwnerTracker?,
    val pieceWindow: PieceWindow,
    val dataFile: File,
    val diskUsage: DiskUsage,
    val cacheBudget: CacheBudget,
    val cacheGate: CacheGate,
    val metaFile: File,
    val handleOptions: HandleOptions,
    val cacheClient: CacheClient,
    val stopPointStore: StopPointStore,
    val requestCoordinator: RequestCoordinator,
    val peerStats: PeerStats,
    val preparationCleanup: suspend () -> Unit,
    val onReady: () -> Unit,
    val onClosed: suspend () -> Unit,
    val sequential: Boolean,
    val pendingPieces: LinkedHashSet<Int>,
    val completion: CompletableDeferred<StopOutcome>,
    val scope: CoroutineScope,
    val deadlineScheduler: DeadlineScheduler,
    val readAhead: ReadAheadPlanner,
    val wantedPieces: Set<Int>,
    val failedPieces: HashSet<Int>,
    val listeners: CopyOnWriteArrayList<Any>,
    val alertRouter: AlertRouter,
    val readBuffer: ReadBuffer,
    val savePath: String,
    val totalSize: Long,
    val decoderSupport: d_2,
    val playbackPosition: PlaybackPosition,
    val throughput: ThroughputMeter,
    val readTimer: IntervalTimer,
    val writeTimer: IntervalTimer,
    val sessionLabel: SessionLabel,
) : PersistableTorrentSession, StorageReleaseGuard {

    @Volatile
    var startState: StartState? = null

    @Volatile
    var mediaProbe: MediaProbe? = null

    @Volatile
    var cacheEntry: CacheEntry? = null

    // Unlike most neighbouring fields these counters are not @Volatile, so a write on one thread
    // has no visibility guarantee for a read on another.
    var readBytes: Long = 0L
    var writtenBytes: Long = 0L

    @Volatile
    var lastActivityAt: Long = 0L

    @Volatile
    var closed: Boolean = false

    var fileLayout: FileLayout? = null

    @Volatile
    var lastAlertAt: Long = 0L

    @Volatile
    var bufferState: BufferState? = null

    var startedAt: Long = 0L
    var pausedAt: Long = 0L

    // Set by forgetStopPoint: true only when forgetting returned a result and persistence was
    // requested, even if the save itself returned false.
    @Volatile
    var stopPointPersisted: Boolean = false

    @Volatile
    var pieceMap: PieceMap? = null

    @Volatile
    var pendingBytes: Long = 0L

    var lastError: String? = null
    var displayName: String? = null
    var loggedStart: Boolean = false

    @Volatile
    var havePieces: Set<Int> = emptySet()

    companion object

    suspend fun forgetStopPoint(stop: StopPoint, persist: Boolean) {
        // Waiting first means the Accepted check below sees settled request states.
        stop.requestBatch.awaitSettled()
        ownerTracker?.listener?.onStopStarted(ownerId)
        ownerTracker?.listener?.onStopFinished(ownerId)
        val start = Platform.current().elapsedRealtime()

        // While a request is accepted, pieces inside the active window are kept.
        val outside: List<Int> =
            if (stop.requestBatch.requests.any { it.ticket.state.value == RequestStatus.Accepted }) {
                // Example: with a window from 10 to 20 and stop pieces 5, 15 and 25, only 5 and 25
                // are forgotten while 15 stays.
                stop.pieces.filter { piece ->
                    val first = pieceWindow.first()
                    piece > pieceWindow.last() || first > piece
                }
            } else {
                stop.pieces
            }

        // runCatching turns any forget failure into a warning and a null result, and the finally
        // releases the stop's lease on every path.
        val forgetResult: ForgetOutcome? = try {
            val result = runCatching { forgetPieces({ piece -> forgetPiece(piece) }, outside) }
            result.exceptionOrNull()?.let { e ->
                Platform.current().log(
                    LogLevel.Warn,
                    "TorrentSession",
                    "Stop point forget failed: $e infoHash=$infoHash",
                    null
                )
            }
            result.getOrNull()
        } finally {
            stop.lease.release()
        }
        val forgetMs = Platform.current().elapsedRealtime() - start

        val progress = awaitTransferProgress()
        val verified = verifyPieces()
        // With persist false, saved stays false, so the outcome below can never be Saved.
        val saved = if (persist) stopPointStore.save() else false

        // fill is null when there is no transfer. The finally block updates the persisted flag and
        // publishes state even if commitExit or finishTransfer throws.
        val fill: FillReport? = try {
            if (stop.exit != null && progress.status == "done" && verified) {
                commitExit()
            }
            stop.transfer?.let { transfer ->
                finishTransfer(transfer, progress.status == "done" && verified)
            }
        } finally {
            stopPointPersisted = forgetResult != null && persist
            publishState()
        }

        // Branch order matters: stalled and gone win over everything else. Saved needs all four
        // conditions, so a done and verified transfer without a save or a forget result ends as
        // Failed.
        val outcome = when {
            progress.status == "stalled" -> StopOutcome.Stalled
            progress.status == "gone" -> StopOutcome.Gone
            progress.status == "done" && verified && saved && forgetResult != null -> StopOutcome.Saved
            else -> StopOutcome.Failed
        }
        val sinceCloseMs = Platform.current().elapsedRealtime() - stop.closedAt
        pieceFlusher.flush()

        val context = "${sessionLabel.text()}${stateSuffix()}"
        val exit = stop.exit
        val at = if (exit == null) "close" else "exit"
        // With no exit the log line reports zero pieces and bytes.
        val piecesText = exit?.describe(pieceWindow.layout) ?: "pieces=0 bytes=0"
        val platform = Platform.current()
        platform.log(
            LogLevel.Info,
            "TorrentSession",
            "Stop point: owner=$ownerId at=$at $piecesText protected=${stop.protectedCount}" +
                " partialInSet=${stop.partialInSet} partialOutside=${stop.partialOutside}" +
                " partialAtClose=${stop.partialAtClose} outside=${outside.size} handed=${stop.handed}" +
                " forgotten=${forgetResult?.forgotten?.size ?: "-"} kept=${forgetResult?.kept?.size ?: "-"}" +
                " stoppedBy=${forgetResult?.stoppedBy ?: "-"} forgetMs=$forgetMs" +
                " sinceCloseMs=$sinceCloseMs ${progress.describe()} $context infoHash=$infoHash",
            null
        )

        stop.transfer?.let { transfer ->
            val fillText = fill?.describe(transfer.pieceMap) ?: "fill=partial reason=transfer-error"
            Platform.current().log(
                LogLevel.Info,
                "TorrentSession",
                "Stop point fill: owner=$ownerId at=exit transfer=${progress.status} $fillText $context infoHash=$infoHash",
                null
            )
        }
        // The outcome is published only after the logs are written, so anything awaiting
        // completion resumes after this point.
        completion.complete(outcome)
    }

    suspend fun cleanupPreparation(): Boolean {
        // join suspends until the scope's Job completes, so its work has finished before deadlines
        // are cleared and read-ahead is reset.
        scope.coroutineContext[Job]?.join()
        // Deadlines are cleared only while the handle is valid, and any exception from clearing is
        // dropped.
        runCatching {
            if (handleRef.isValid()) {
                handleRef.handle.clear_piece_deadlines()
            }
        }
        readAhead.reset()
        cacheRegistry.unregister(infoHash, cacheClient)
        // A failing preparation cleanup is logged as pending rather than rethrown, so the method
        // still returns.
        val result = runCatching { preparationCleanup() }
        result.exceptionOrNull()?.let { e ->
            Platform.current().log(
                LogLevel.Warn,
                "TorrentSession",
                "Preparation cleanup pending: infoHash=$infoHash $e",
                null
            )
        }
        // Every path returns false.
        return false
    }
}
