/*
 * Connects a libtorrent4j SessionManager to the app: native alerts arrive in alert() and are
 * routed to per-torrent listeners, waiters and pending-request tables. Listener slots live in
 * sinksByHash under lowercase info-hash hex. Explicit handle bindings in torrentKeys decide,
 * through resolveHashKey, which slot an alert belongs to. Request-style work (piece reads, segment
 * releases, piece verification, file priorities, deletes, removals, resume saves) leaves a
 * deferred or callback in a shared table, and the matching alert completes it only after checking
 * handle and ids. ensureStarted starts the native session once, and refreshUpdateJob and update
 * run the update loop only while activeRequests is positive.
 */
package org.tordelor.torrent.libtorrent

import app.background.MemoryStoragePool
import org.libtorrent4j.InfoHash
import android.app.ActivityManager
import com.sun.jna.Pointer
import app.torrent2.TorrentEngineConfig
import app.torrent.identity.TorrentIdentity
import app.torrent.identity.torrentIdentityOf
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import nb.LogLevel
import org.tordelor.common.platform.Platform
import org.libtorrent4j.AlertListener
import org.libtorrent4j.Operation
import org.libtorrent4j.SessionManager
import org.libtorrent4j.Sha1Hash
import org.libtorrent4j.TorrentHandle
import org.libtorrent4j.TorrentStatus
import org.libtorrent4j.alerts.Alert
import org.libtorrent4j.alerts.AlertType
import org.libtorrent4j.alerts.AlertsDroppedAlert
import org.libtorrent4j.alerts.BlockDownloadingAlert
import org.libtorrent4j.alerts.BlockFinishedAlert
import org.libtorrent4j.alerts.BlockTimeoutAlert
import org.libtorrent4j.alerts.CacheFlushedAlert
import org.libtorrent4j.alerts.DhtReplyAlert
import org.libtorrent4j.alerts.FileErrorAlert
import org.libtorrent4j.alerts.FilePrioAlert
import org.libtorrent4j.alerts.HashFailedAlert
import org.libtorrent4j.alerts.MetadataReceivedAlert
import org.libtorrent4j.alerts.PeerAlert
import org.libtorrent4j.alerts.PeerDisconnectedAlert
import org.libtorrent4j.alerts.PieceFinishedAlert
import org.libtorrent4j.alerts.ReadPieceAlert
import org.libtorrent4j.alerts.FastresumeRejectedAlert
import org.libtorrent4j.alerts.SaveResumeDataAlert
import org.libtorrent4j.alerts.SaveResumeDataFailedAlert
import org.libtorrent4j.alerts.SessionStatsAlert
import org.libtorrent4j.alerts.StateChangedAlert
import org.libtorrent4j.alerts.TorrentAlert
import org.libtorrent4j.alerts.TorrentCheckedAlert
import org.libtorrent4j.alerts.TorrentDeleteFailedAlert
import org.libtorrent4j.alerts.TorrentDeletedAlert
import org.libtorrent4j.alerts.TorrentErrorAlert
import org.libtorrent4j.alerts.TorrentRemovedAlert
import org.libtorrent4j.alerts.TrackerReplyAlert
import org.libtorrent4j.alerts.UnwantedBlockAlert
import org.libtorrent4j.swig.add_torrent_params
import org.libtorrent4j.swig.libtorrent
import org.libtorrent4j.swig.libtorrent_ext
import org.libtorrent4j.swig.operation_t
import org.libtorrent4j.swig.settings_pack
import app.storage2.ReaderContext as ResumeReceipt
import resume.HandleResumeQueue
import resume.ResumeRequestQueue
import stats.PeerSourceStats
import support.PendingPeerRegistry
import support.PlatformContext
import support.SessionProvider
import trace.AlertTrace
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Shared tables are either ConcurrentHashMaps or guarded by synchronized on the object involved,
 * because alert() and the registration methods read and change the same slots and queues.
 */
class LibTorrentSession(
    val platformContext: PlatformContext,
    val dispatcher: CoroutineDispatcher,
    val resumeStore: ResumeStore,
    val config: TorrentEngineConfig,
) : AlertListener, engine.EngineSession {
    /**
     * Checked first by requestSaveResume when it looks up the current receipt of a handle; when it
     * is null or returns null, the receipt held by cacheEntryProvider's entry is used instead.
     */
    @Volatile
    var receiptProvider: ((TorrentHandle) -> ResumeReceipt?)? = null
    /**
     * When null, DiskPieceVerifiedAlert is ignored; on torrent removal its cancel(handle) is
     * called.
     */
    var pieceVerifier: DiskPieceVerifier? = null
    /**
     * Also decides the cache branch of SaveResumeDataAlert, where the entry's receipt must be the
     * very object that is pending.
     */
    var cacheEntryProvider: ((TorrentHandle) -> CacheEntry?)? = null
    /**
     * Invoked last among the per-handle cleanups in the TorrentRemovedAlert branch, after sinks,
     * verifier, resume queue, piece reader and pending peers are handled.
     */
    @Volatile
    var onTorrentRemoved: ((TorrentHandle) -> Unit)? = null
    /**
     * Receives true after TorrentDeletedAlert and false after TorrentDeleteFailedAlert, before the
     * matching delete waiter completes.
     */
    @Volatile
    var torrentStateListener: ((TorrentHandle, Boolean) -> Unit)? = null
    /**
     * Set once under startMutex by ensureStarted, so every caller awaits the same start; a failed
     * start stays cached here and later awaits rethrow it.
     */
    var sessionStart: Deferred<Unit>? = null
    var updateJob: Job? = null

    /**
     * Read by receipt when non-cache resume data is written; a missing entry is passed on to
     * resumeStore.write as null.
     */
    val pendingResumes = ConcurrentHashMap<ResumeReceipt, ResumeEntry>()

    /**
     * SupervisorJob keeps one failing child from cancelling the others, and the empty handler
     * discards exceptions from launch-started jobs such as the update loop; failures of async jobs
     * still surface at await.
     */
    val scope: CoroutineScope =
        CoroutineScope(SupervisorJob() + dispatcher + CoroutineExceptionHandler { _, _ -> })

    val session = SessionManager()
    val memoryPool = MemoryStoragePool()
    /**
     * Guards only the check-and-create of sessionStart, not the start itself, which runs in scope.
     */
    val startMutex = Mutex()
    val sessionProvider = SessionProvider { this }
    val sessionGeneration = AtomicInteger(0)

    /**
     * Lazy so the worker is created on first use: DHT waiting or publishing session stats.
     */
    val worker: SessionWorker by lazy { SessionWorker(this) }
    val statsProbe: Any? by lazy { null }

    /**
     * The state file sits under the app's private files directory.
     */
    val stateFile = SessionStateFile(File(platformContext.context.filesDir, "libtorrent-session-state"))

    /**
     * Serializes update calls so two applyUpdate runs never overlap.
     */
    val updateMutex = Mutex()
    /**
     * A positive count keeps the update loop alive in refreshUpdateJob and lets update(null)
     * proceed.
     */
    val activeRequests = AtomicInteger()
    // Download rate limit in bytes per second that the start applies to the session, 0 for none.
    val downloadRateLimit = AtomicInteger(0)

    /**
     * Keys are lowercase hex; each slot pairs a listener with an optional bound handle, and the
     * slot object is also the monitor for reading or changing that binding.
     */
    val sinksByHash = ConcurrentHashMap<String, SinkHandle>()
    /**
     * Its own monitor guards the per-handle queues list and dispatch in requestSaveResume.
     */
    val resumeQueue = ResumeRequestQueue()
    val segmentTracker = SegmentTracker()

    // Явные привязки handle → ключ info-hash, имеют приоритет над поиском по хешам.
    val torrentKeys = ArrayList<HandleKeyBinding>()
    /**
     * Counters per resolved key; dropped on removal only when no other live handle still has the
     * same hash.
     */
    val trackerStats = PeerSourceStats()
    /**
     * Completed by a scan for the handle, not by key lookup; entries stay until removeDeleteWaiter
     * takes them out.
     */
    val deleteWaiters = ConcurrentHashMap<String, HandleScope<Boolean>>()
    /**
     * Same layout as deleteWaiters; registerTorrentWaiter fills it and TorrentRemovedAlert
     * completes it.
     */
    val removeWaiters = ConcurrentHashMap<String, HandleScope<Unit>>()
    /**
     * Holds at most one handle with its callback; the piece reader is built on the same gate.
     */
    val filePrioritiesWaiter = FilePriorityGate()
    val pieceReader = PieceReader(filePrioritiesWaiter)
    /** Disk and peer counters of the last session-stats alert (TorrentEngine.diskStats). */
    val diskStats = DiskStats()
    /**
     * Its entries carry signals that CacheFlushedAlert sets to done, one entry per alert.
     */
    val pendingPeers = PendingPeerRegistry()

    /**
     * isDhtReady needs a running DHT with at least one node, so this waits for real nodes, not
     * just for DHT start.
     */
    suspend fun awaitDhtReady() = worker.awaitCondition({ isDhtReady() }, 2000L, 100L)

    /**
     * The default receipt is taken when the call is made, and the result later completes through
     * resumeQueue, which is finished by SaveResumeDataAlert or SaveResumeDataFailedAlert; rejected
     * requests get an already-completed false deferred.
     */
    fun requestSaveResume(
        handle: TorrentHandle,
        flush: Boolean = false,
        reason: String,
        receipt: ResumeReceipt? = receiptProvider?.invoke(handle) ?: cacheEntryProvider?.invoke(handle)?.receipt,
        pieces: IntRange? = null,
    ): CompletableDeferred<Boolean> {
        // A throwing isValid counts as invalid, so removed or broken handles never queue a save.
        val valid = runCatching { handle.isValid() }.getOrDefault(false)
        if (!valid) {
            return CompletableDeferred(false)
        }
        // Looked up again so a receipt passed by the caller is accepted only while it is still the
        // current one.
        val current = receiptProvider?.invoke(handle) ?: cacheEntryProvider?.invoke(handle)?.receipt
        // Identity, not equality: an equal but different receipt object, or a null one, is
        // refused.
        if (receipt != null && current === receipt) {
            val queue = resumeQueue
            val action = SaveResumeAction(handle, flush)
            // Find-or-create under the queue monitor keeps exactly one HandleResumeQueue per
            // handle, even with concurrent callers.
            synchronized(queue) {
                val request = ResumeRequest(receipt, reason, pieces, action)
                val entry = queue.queues.firstOrNull { it.handle == handle }
                    ?: HandleResumeQueue(handle).also { queue.queues.add(it) }
                // addLast keeps a handle's requests in call order before dispatch looks at the
                // queue.
                entry.requests.addLast(request)
                queue.dispatch(entry)
                return request.result
            }
        }
        return CompletableDeferred(false)
    }

    // Привязывает handle к слоту, только пока слот хранит именно expected.
    fun bindHandle(handle: TorrentHandle, infoHashHex: String, expected: TorrentListener): Boolean {
        // A missing slot means no listener was registered for this hash, so there is nothing to
        // bind.
        val b = sinksByHash[infoHashHex.lowercase(Locale.ROOT)] ?: return false
        synchronized(b) {
            // Refuses when the slot was replaced after the caller captured expected, for example
            // by a later registerSink.
            if (b.sink === expected) {
                val existing = b.handle
                // Binding the same handle again returns true; a different handle already in the
                // slot wins and the call returns false.
                if (existing != null && existing != handle) return false
                b.handle = handle
                return true
            }
        }
        return false
    }

    fun dhtStatus(): String {
        // swig() is null before the native session exists, which reports dhtRunning=false; the
        // node count still comes from stats().
        val native = session.swig()
        val running = native != null && native.is_dht_running()
        return "dhtRunning=" + running + " dhtNodes=" + session.stats().dhtNodes()
    }

    fun isDhtReady(): Boolean {
        val native = session.swig()
        return native != null && native.is_dht_running() && session.stats().dhtNodes() > 0L
    }

    fun infoHashOf(alert: TorrentAlert<*>): String? {
        // An invalid handle gives null, so alerts for torrents that are already gone reach no
        // listener through this path.
        val handle = alert.handle()
        if (handle.isValid()) {
            return resolveHashKey(handle, torrentIdentityOf(InfoHash(handle.swig().info_hashes())))
        }
        return null
    }

    /**
     * Order of choice: the explicit torrentKeys binding; then the first of v1 or v2 whose slot
     * accepts this handle in sinkFor; then v1, or v2 when v1 is null. With no binding, no v1 slot
     * and an accepting v2 slot, v2 is returned; with both hashes null, checkNotNull throws.
     */
    fun resolveHashKey(handle: TorrentHandle, hash: TorrentIdentity): String {
        val bound: String?
        synchronized(torrentKeys) {
            bound = torrentKeys.firstOrNull { it.handle == handle }?.key
        }
        if (bound == null) {
            // v1 is tried before v2, so a hybrid torrent with slots under both hashes resolves to
            // v1.
            val key = listOfNotNull(hash.infoHashV1, hash.infoHashV2).firstOrNull { key ->
                val entry = sinksByHash[key]
                (if (entry != null) sinkFor(entry, handle) else null) != null
            }
            return key ?: checkNotNull(hash.infoHashV1 ?: hash.infoHashV2)
        }
        return bound
    }

    // Слушатель слота, если слот принадлежит этому handle (или ещё не привязан и handle живой в сессии).
    fun sinkFor(sink: SinkHandle, handle: TorrentHandle): TorrentListener? {
        synchronized(sink) {
            val bound = sink.handle
            if (bound != null) return if (bound == handle) sink.sink else null
            if (handle.isValid()) {
                // A null native session, a missing torrent or an invalid result all lead to null
                // below.
                val found = session.swig()?.find_torrent(handle.swig().info_hash())
                val current = if (found != null && found.is_valid()) TorrentHandle(found) else null
                if (current == null) return null
                if (current != handle) return null
                return sink.sink
            }
        }
        return null
    }

    fun registerSink(infoHashHex: String, sink: TorrentListener) {
        // Replaces any existing slot with an unbound one, so an earlier handle binding in the slot
        // is lost; torrentKeys is left as it was.
        sinksByHash[infoHashHex.lowercase(Locale.ROOT)] = SinkHandle(sink, null)
    }

    fun registerTorrentWaiter(
        infoHashHex: String,
        handle: TorrentHandle,
        result: CompletableDeferred<Unit>,
    ) {
        // Overwrites any earlier waiter for this key.
        removeWaiters[infoHashHex.lowercase(Locale.ROOT)] = HandleScope(handle, result)
    }

    /**
     * The slot is replaced as in registerSink, and with a handle the key binding is recorded as
     * well.
     */
    fun bindSink(handle: TorrentHandle?, infoHashHex: String, sink: TorrentListener) {
        sinksByHash[infoHashHex.lowercase(Locale.ROOT)] = SinkHandle(sink, handle)
        if (handle != null) {
            val key = infoHashHex.lowercase(Locale.ROOT)
            synchronized(torrentKeys) {
                // Removing by handle or by key keeps at most one entry per handle and per key, so
                // resolveHashKey never sees two answers.
                torrentKeys.removeAll { it.handle == handle || it.key == key }
                torrentKeys.add(HandleKeyBinding(handle, key))
            }
            return
        }
    }

    // Block alerts are asked for only while tracing is on.
    override fun types(): IntArray = if (AlertTrace.isEnabled()) ALERT_TYPES + BLOCK_ALERT_TYPES else ALERT_TYPES

    /**
     * Dispatch by alert type; each branch checks that the alert matches what it waits for before
     * completing anything, so late or foreign alerts are dropped quietly.
     */
    override fun alert(alert: Alert<*>) {
        // Block alerts reach listeners through onBlockAlert only while tracing is enabled;
        // otherwise they fall through to the else branch of the when.
        if (AlertTrace.isEnabled()) {
            if (alert !is BlockDownloadingAlert && alert !is BlockFinishedAlert &&
                alert !is BlockTimeoutAlert && alert !is UnwantedBlockAlert
            ) {
                // Тип трассировщика в этой сборке отсутствует: заданный трассировщик не принимает AlertsDropped.
                if (alert is AlertsDroppedAlert && AlertTrace.listener.get() != null) {
                    throw ClassCastException()
                }
            } else {
                // Трассировка не должна ломать разбор алертов.
                runCatching {
                    // Any failure here, including the cast and the listener call, is swallowed by
                    // runCatching.
                    findSinkForAlert(alert as PeerAlert<*>)?.onBlockAlert(alert)
                }
            }
        }
        when (alert) {
            is CacheFlushedAlert -> {
                // Only the first entry for this handle is removed; its signal is set outside the
                // lock.
                val registry = pendingPeers
                val handle = alert.handle()
                var signal: CompletionSignal? = null
                synchronized(registry.lock) {
                    val index = registry.entries.indexOfFirst { it.handle == handle }
                    if (index >= 0) {
                        signal = registry.entries.removeAt(index).signal
                    }
                }
                signal?.done = true
            }
            is ReadPieceAlert -> {
                val reader = pieceReader
                // Only one read is pending at a time; the handle and piece must match, and the
                // compareAndSet lets exactly one of this branch and the removal branch finish the
                // request.
                val request = reader.pending.get()
                if (request != null && request.handle == alert.handle() &&
                    request.piece == alert.swig().getPiece() && request.done.compareAndSet(false, true)
                ) {
                    var error: IOException? = null
                    try {
                        // A request its reader abandoned still finishes, with an error, so finish
                        // runs exactly once.
                        if (request.abandoned) throw InterruptedIOException("читатель ушёл")
                        if (alert.swig().getError().value() != 0) {
                            throw IOException(alert.swig().getError().message())
                        }
                        // Clipped to the bytes after offset: size 16384, offset 16000 and length
                        // 1000 give 384.
                        val length = minOf(request.length, alert.swig().getSize() - request.offset)
                        // Zero or negative length, or a null buffer, is reported as an empty reply
                        // and never copied.
                        if (length <= 0 || alert.swig().buffer_ptr() == 0L) {
                            throw IOException("read_piece: пустой ответ")
                        }
                        request.data = Pointer(alert.swig().buffer_ptr())
                            .getByteArray(request.offset.toLong(), length)
                    } catch (ex: Exception) {
                        // Every failure, including one from the native memory copy, becomes an
                        // IOException with the read_piece prefix.
                        error = IOException("read_piece: ${ex.message}", ex)
                    }
                    reader.finish(request, error)
                }
            }
            is FilePrioAlert -> {
                findSinkForAlert(alert)?.onClosed()
                val gate = filePrioritiesWaiter
                val handle = alert.handle()
                val callback: (() -> Unit)?
                synchronized(gate) {
                    // A mismatch returns from alert() entirely; the gate stays armed for its own
                    // handle.
                    if (gate.handle != handle) return
                    gate.handle = null
                    callback = gate.callback
                    gate.callback = null
                }
                // Called after the monitor is released, so the callback can arm the gate again
                // without waiting on it.
                callback?.invoke()
            }
            is MetadataReceivedAlert -> findSinkForAlert(alert)?.onMetadataReceived()
            is TorrentCheckedAlert -> findSinkForAlert(alert)?.onSeedingChanged(true)
            is FastresumeRejectedAlert -> findSinkForAlert(alert)?.onSeedingChanged(false)
            // Without the patched build's flushed alert, a finished piece is also the written one
            // (plain libtorrent posts piece_finished once the piece is hashed and on disk).
            is PieceFinishedAlert -> findSinkForAlert(alert)?.let { sink ->
                sink.onPieceFinished(alert.swig().getPiece_index())
                (sink as? session.StreamSession)?.onPieceWritten(alert.swig().getPiece_index())
            }
            is HashFailedAlert -> findSinkForAlert(alert)?.onHashFailed(alert.swig().getPiece_index())
            is AlertsDroppedAlert -> {
                // Dropped alerts can't be attributed to one torrent, so every registered listener
                // is told, bound or not.
                for (entry in sinksByHash.values) {
                    entry.sink.onAlertsDropped()
                }
            }
            is StateChangedAlert -> {
                val listener = findSinkForAlert(alert)
                if (listener != null) {
                    // FINISHED and SEEDING count as complete; every other state reports false.
                    val state = TorrentStatus.State.fromSwig(alert.swig().getState().swigValue())
                    listener.onStateChanged(
                        state == TorrentStatus.State.FINISHED || state == TorrentStatus.State.SEEDING,
                    )
                    return
                }
            }
            is FileErrorAlert -> {
                val listener = findSinkForAlert(alert)
                if (listener != null) {
                    val swig = alert.swig()
                    val code = swig.getError().value()
                    val message = swig.getError().message()
                    val operation = Operation.fromSwig(swig.getOp())
                    // The placeholder stays when the operation can't be converted to a name.
                    var operationName = "invalid enum value"
                    try {
                        operationName = libtorrent.operation_name(operation_t.swigToEnum(operation.swig()))
                    } catch (e: Throwable) {
                        // неизвестная операция — остаётся заглушка
                    }
                    listener.onPieceRequest(
                        DiskFailure(code, message, operationName, swig.filename(), Platform.current().currentTimeMillis()),
                    )
                }
            }
            is TorrentErrorAlert -> {
                val listener = findSinkForAlert(alert)
                if (listener != null) {
                    // Only the error code and the time are passed on.
                    val code = alert.swig().getError().value()
                    listener.onAlert(TorrentErrorHeard(code, Platform.current().currentTimeMillis()))
                }
            }
            is TrackerReplyAlert -> {
                // With an invalid handle the key is null and the reply isn't counted.
                val key = infoHashOf(alert)
                if (key != null) {
                    val numPeers = alert.swig().getNum_peers()
                    // Replies and peers counted per key; the DHT branch below uses separate
                    // counters.
                    val counters = trackerStats.countersFor(key)
                    counters.trackerReplies.incrementAndGet()
                    counters.trackerPeers.addAndGet(numPeers)
                }
            }
            is DhtReplyAlert -> {
                val key = infoHashOf(alert)
                if (key != null) {
                    val numPeers = alert.swig().getNum_peers()
                    val counters = trackerStats.countersFor(key)
                    counters.dhtReplies.incrementAndGet()
                    counters.dhtPeers.addAndGet(numPeers)
                    counters.lastDhtReplyMs.set(Platform.current().currentTimeMillis())
                }
            }
            is PeerDisconnectedAlert -> {
                val listener = findSinkForAlert(alert)
                if (listener != null) {
                    val endpoint = alert.swig().get_endpoint()
                    val address = endpoint.address()
                    val host = address.to_string()
                    val url = "tcp://" + (if (!address.is_v4()) "[" + host + "]" else host) + ":" + endpoint.port()
                    val operation = Operation.fromSwig(alert.swig().getOp())
                    var operationName = "invalid enum value"
                    try {
                        operationName = libtorrent.operation_name(operation_t.swigToEnum(operation.swig()))
                    } catch (e: Throwable) {
                        // неизвестная операция — остаётся заглушка
                    }
                    val message = alert.swig().getError().message()
                    listener.onLogMessage(url, operationName, message)
                }
            }
            is TorrentRemovedAlert -> {
                // The hashes come from the alert rather than the handle, because infoHashOf
                // returns null once the handle is invalid.
                val identity = torrentIdentityOf(InfoHash(alert.swig().getInfo_hashes()))
                val key = resolveHashKey(alert.handle(), identity)
                // v2 is cut to 40 hex characters so it parses as a Sha1Hash; distinct stops the
                // same hash being looked up twice.
                val lookupKeys = listOfNotNull(identity.infoHashV1, identity.infoHashV2?.take(40)).distinct()
                // Тот же хеш мог уже вернуться в сессию под другим handle — тогда записи не трогаем.
                val stillLive = lookupKeys.any { hex ->
                    val other = session.find(Sha1Hash.parseHex(hex))
                    other != null && other.isValid() && other != alert.handle()
                }
                // Native pool records and tracker counters are cleared only when no other live
                // handle still uses this hash.
                if (!stillLive) {
                    val pool = memoryPool
                    val pointer = pool.acquireHandle()
                    try {
                        libtorrent_ext.memoryPoolForgetRecord(pointer, alert.swig().getInfo_hashes())
                    } finally {
                        // In a finally block, so it runs even when the native call throws.
                        pool.unlockRead()
                    }
                    trackerStats.byHash.remove(key.lowercase(Locale.ROOT))
                }
                // onRemoved fires only if the slot is still bound to this handle; the slot itself
                // stays until unregisterSink removes it.
                val entry = sinksByHash[key]
                if (entry != null) {
                    synchronized(entry) {
                        if (entry.handle == alert.handle()) entry.sink.onRemoved()
                    }
                }
                pieceVerifier?.cancel(alert.handle())
                resumeQueue.cancel(alert.handle())
                val reader = pieceReader
                // A pending read for this handle fails here, and the compareAndSet keeps it from
                // finishing twice if its ReadPieceAlert arrives as well.
                val request = reader.pending.get()?.takeIf { it.handle == alert.handle() }
                if (request != null) {
                    val error = IOException("раздача снята")
                    if (request.done.compareAndSet(false, true)) reader.finish(request, error)
                }
                pendingPeers.remove(alert.handle())
                onTorrentRemoved?.invoke(alert.handle())
                // Found by handle scan; the entry stays until removeRemoveWaiter takes it out.
                removeWaiters.values.firstOrNull { it.handle == alert.handle() }?.result?.complete(Unit)
                return
            }
            is TorrentDeletedAlert -> {
                torrentStateListener?.invoke(alert.handle(), true)
                // Only the first waiter with this handle completes.
                deleteWaiters.values.firstOrNull { it.handle == alert.handle() }?.result?.complete(true)
                return
            }
            is TorrentDeleteFailedAlert -> {
                torrentStateListener?.invoke(alert.handle(), false)
                deleteWaiters.values.firstOrNull { it.handle == alert.handle() }?.result?.complete(false)
                return
            }
            is SaveResumeDataAlert -> {
                // Resume bytes are written only for a receipt the queue still holds as pending;
                // without one the save is recorded as failed.
                val key = infoHashOf(alert)
                if (key != null) {
                    val receipt = resumeQueue.pendingReceipt(alert.handle())
                    var havePieces: BooleanArray? = null
                    var filteredPieces: BooleanArray? = null
                    val saved: Boolean
                    if (receipt == null) {
                        saved = false
                    } else {
                        saved = runCatching {
                            val params = alert.swig().getParams()
                            // have_pieces is read before and after the pool filter so the log can
                            // show which pieces the filter cleared.
                            havePieces = readHavePieces(params)
                            val pool = memoryPool
                            val nativeHandle = alert.handle().swig()
                            val pointer = pool.acquireHandle()
                            try {
                                libtorrent_ext.memoryPoolFilterResume(pointer, nativeHandle, params)
                            } finally {
                                pool.unlockRead()
                            }
                            filteredPieces = readHavePieces(params)
                            // The serialized buffer is copied one byte at a time into a Kotlin
                            // array.
                            val vector = libtorrent.write_resume_data_buf_ex(params)
                            val size = vector.size
                            val bytes = ByteArray(size)
                            for (i in 0 until size) {
                                bytes[i] = vector[i]
                            }
                            // Receipts from the source with this id are written through the cache
                            // entry; all others go to resumeStore.
                            if (receipt.reader.rootId == "cache:924c5c93-86d2-4907-a57a-1bdc17cff1fb") {
                                val cacheEntry = cacheEntryProvider?.invoke(alert.handle())
                                val filtered = filteredPieces
                                val required = resumeQueue.requiredPieces(alert.handle())
                                // The cache entry must still hold this exact receipt object, and a
                                // null required set adds no condition.
                                cacheEntry != null && cacheEntry.receipt === receipt && filtered != null &&
                                    (required == null || required.all { it >= 0 && it < filtered.size && filtered[it] }) &&
                                    cacheEntry.writeResume(resumeStore.serializer, bytes, filtered)
                            } else {
                                val store = resumeStore
                                val entry = pendingResumes[receipt]
                                // Runs under the serializer's lock for this receipt, the same lock
                                // saveResumeState takes; a null result counts as not saved.
                                store.serializer.runWithReceipt(receipt) { store.write(entry, bytes, receipt) } as Boolean? ?: false
                            }
                        }.getOrDefault(false)
                    }
                    // Completing the queue returns the request's reason, shown as "-" when there
                    // is none.
                    val reason = resumeQueue.complete(alert.handle(), saved) ?: "-"
                    val have = havePieces
                    val filtered = filteredPieces
                    // Example: 10 pieces in have and 8 after filtering, with pieces 3 and 7
                    // dropped, give "pieces=8/10 filtered=3,7"; with 20 dropped, the first 16 are
                    // listed and then ",+4".
                    val piecesInfo = if (have != null && filtered != null) {
                        // Куски, которые были в have, но выпали после фильтра пула.
                        val dropped = ArrayList<Int>()
                        for (index in have.indices) {
                            if (have[index] && (index >= filtered.size || !filtered[index])) dropped.add(index)
                        }
                        val shown = dropped.take(16).joinToString(",")
                        val more = if (dropped.size > 16) ",+" + (dropped.size - 16) else ""
                        val filteredCount = filtered.count { it }
                        val haveCount = have.count { it }
                        val droppedText = (shown + more).ifEmpty { "-" }
                        "pieces=" + filteredCount + "/" + haveCount + " filtered=" + droppedText
                    } else {
                        "pieces=?"
                    }
                    Platform.current().log(
                        LogLevel.Info,
                        "LibTorrentSession",
                        "Resume saved: infoHash=" + key + " reason=" + reason + " " + piecesInfo + " saved=" + saved,
                        null,
                    )
                    if (!saved) {
                        Platform.current().log(
                            LogLevel.Warn,
                            "LibTorrentSession",
                            "Resume data write to disk failed: infoHash=" + key,
                            null,
                        )
                    }
                }
            }
            is SaveResumeDataFailedAlert -> {
                // The queue completes before the key is looked up, so the waiting deferred
                // resolves even when the handle is already invalid.
                resumeQueue.complete(alert.handle(), false)
                val key = infoHashOf(alert)
                val message = alert.swig().getError().message()
                Platform.current().log(
                    LogLevel.Warn,
                    "LibTorrentSession",
                    "Resume data refused by libtorrent: infoHash=" + key + " error=" + message,
                    null,
                )
            }
            is SessionStatsAlert -> {
                // Publishing runs on the worker, off the alert callback.
                worker.execute { publishSessionStats(alert) }
                // Тип наблюдателя в этой сборке отсутствует: заданный наблюдатель не принимает статистику.
                if (statsProbe != null) throw ClassCastException()
            }
            else -> Unit
        }
    }

    /**
     * With no request, the update goes ahead only while activeRequests is positive; otherwise
     * request.required decides. ensureLoaded runs under the mutex before that check.
     */
    suspend fun update(request: UpdateRequest?) {
        updateMutex.withLock {
            platformContext.ensureLoaded()
            val needed = if (request == null) activeRequests.get() > 0 else request.required
            if (!needed) return@withLock
            withContext(dispatcher) { applyUpdate(this@LibTorrentSession, request) }
        }
    }

    /**
     * The start runs in scope rather than in the caller, so a cancelled caller doesn't cancel the
     * shared start.
     */
    suspend fun ensureStarted() {
        val start = startMutex.withLock {
            sessionStart ?: scope.async(EmptyCoroutineContext) { startNativeSession(this@LibTorrentSession) }
                .also { sessionStart = it }
        }
        return start.await()
    }

    /**
     * Combines infoHashOf, the slot lookup and sinkFor; null when the handle is invalid, there is
     * no slot, or the slot belongs to another handle.
     */
    fun findSinkForAlert(alert: TorrentAlert<*>): TorrentListener? {
        val key = infoHashOf(alert) ?: return null
        val entry = sinksByHash[key]
        if (entry != null) {
            return sinkFor(entry, alert.handle())
        }
        return null
    }

    /**
     * threshold is in bytes and is reported in KiB: 209715200 becomes 204800; with no
     * ActivityManager the result is null.
     */
    fun readMemoryStatus(): MemoryPressureSnapshot? {
        val activityService = platformContext.context.getSystemService(ActivityManager::class.java) ?: return null
        val info = ActivityManager.MemoryInfo()
        activityService.getMemoryInfo(info)
        return MemoryPressureSnapshot(info.threshold / 1024, info.lowMemory, activityService.isLowRamDevice)
    }

    /**
     * Same per-receipt lock as resume writes, so adding a torrent and writing its resume data
     * never overlap.
     */
    fun saveResumeState(receipt: ResumeReceipt, adder: TorrentAdder) {
        resumeStore.serializer.runWithReceipt(receipt) { adder.apply(receipt, this) }
    }

    fun removeDeleteWaiter(infoHashHex: String, expected: CompletableDeferred<Boolean>) {
        // Compare-and-remove: a newer waiter stored under the same key after this one is left in
        // place.
        val key = infoHashHex.lowercase(Locale.ROOT)
        deleteWaiters.computeIfPresent(key) { _, entry ->
            if (entry.result === expected) null else entry
        }
    }

    fun removeRemoveWaiter(infoHashHex: String, expected: CompletableDeferred<Unit>) {
        val key = infoHashHex.lowercase(Locale.ROOT)
        removeWaiters.computeIfPresent(key) { _, entry ->
            if (entry.result === expected) null else entry
        }
    }

    fun unregisterSink(infoHashHex: String, expected: TorrentListener) {
        // The slot is removed only while it still holds this listener, so a later registration
        // survives an old unregister.
        val key = infoHashHex.lowercase(Locale.ROOT)
        sinksByHash.computeIfPresent(key) { _, s ->
            if (s.sink === expected) null else s
        }
    }

    @Synchronized
    fun refreshUpdateJob() {
        if (activeRequests.get() == 0) {
            updateJob?.cancel(null)
            updateJob = null
            return
        }
        val job = updateJob
        if (job != null && job.isActive) return
        updateJob = scope.launch { runUpdateLoop(this@LibTorrentSession) }
    }

    // Снимок have_pieces; при сбое чтения — null.
    private fun readHavePieces(params: add_torrent_params): BooleanArray? = runCatching {
        // The bit vector is a SWIG object, and delete() releases its native memory once it has
        // been copied.
        val bits = params.get_have_pieces()
        BooleanArray(bits.size()) { bits.get_bit(it) }.also { bits.delete() }
    }.getOrNull()

    companion object {
        @JvmField
        val ALERT_TYPES = intArrayOf(
            AlertType.METADATA_RECEIVED.swig(),
            AlertType.TORRENT_CHECKED.swig(),
            AlertType.FASTRESUME_REJECTED.swig(),
            AlertType.PIECE_FINISHED.swig(),
            AlertType.HASH_FAILED.swig(),
            AlertType.ALERTS_DROPPED.swig(),
            AlertType.READ_PIECE.swig(),
            AlertType.CACHE_FLUSHED.swig(),
            AlertType.FILE_PRIO.swig(),
            AlertType.STATE_CHANGED.swig(),
            AlertType.PEER_DISCONNECTED.swig(),
            AlertType.TORRENT_REMOVED.swig(),
            AlertType.TORRENT_DELETED.swig(),
            AlertType.TORRENT_DELETE_FAILED.swig(),
            AlertType.SAVE_RESUME_DATA.swig(),
            AlertType.SAVE_RESUME_DATA_FAILED.swig(),
            AlertType.FILE_ERROR.swig(),
            AlertType.TORRENT_ERROR.swig(),
            AlertType.SESSION_STATS.swig(),
            AlertType.TRACKER_REPLY.swig(),
            AlertType.DHT_REPLY.swig(),
        )

        @JvmField
        val BLOCK_ALERT_TYPES = intArrayOf(
            AlertType.BLOCK_DOWNLOADING.swig(),
            AlertType.BLOCK_FINISHED.swig(),
            AlertType.BLOCK_TIMEOUT.swig(),
            AlertType.UNWANTED_BLOCK.swig(),
        )

        @JvmField
        val OUTGOING_BOOL_SETTINGS = listOf(
            settings_pack.bool_types.enable_outgoing_tcp,
            settings_pack.bool_types.enable_outgoing_utp,
        )

        @JvmField
        val RECONNECT_INT_SETTINGS = listOf(
            settings_pack.int_types.max_failcount,
            settings_pack.int_types.min_reconnect_time,
        )
    }

    /** The device's total memory in bytes, as the memory policy sizes the pool by. */
    fun systemMemory(): Long {
        val manager = platformContext.context.getSystemService(android.content.Context.ACTIVITY_SERVICE) as ActivityManager
        val info = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(info)
        return info.totalMem
    }

    /** Stops the resume saves at once: every handle's queued saves fail, the ones in flight too. */
    fun stopResumeScheduleNow() {
        synchronized(resumeQueue) {
            resumeQueue.queues.map { it.handle }.forEach { resumeQueue.cancel(it) }
        }
    }

    // ---- the engine session a stream session logs its memory pool through (engine.EngineSession) ----

    /**
     * A torrent's share of the memory pool: its bytes still waiting to be persisted are the write
     * cache, the rest of what the pool holds for it is the read cache.
     */
    override fun memoryUsage(handle: TorrentHandle): engine.MemoryUsage {
        val held = memoryPool.heldBytes(handle).total.coerceAtLeast(0L)
        val pending = memoryPool.pendingPersistBytes(handle).coerceAtLeast(0L)
        return object : engine.MemoryUsage {
            override val readCacheBytes: Long = (held - pending).coerceAtLeast(0L)
            override val writeCacheBytes: Long = minOf(pending, held)
        }
    }

    /** The bytes the pool has retired from memory, spilled to the files. */
    override fun spilledBytes(): Long = memoryPool.retiredBytes()

    /** The pool's native pointer, under its read lock until releaseNative. */
    override fun acquireNative(): Long = memoryPool.acquireHandle()

    override fun releaseNative() {
        memoryPool.unlockRead()
    }

    /** The DHT counters of the last session-stats alert (TorrentEngine.counters()). */
    val dhtCounters = DhtCounters()

    /** The segment releases in flight; stream sessions submit theirs here. */
    val releaseRequests: SegmentTracker get() = segmentTracker
    /** Gives the owner of a handle's segment storage; null (or a null owner) when it has none. */
    @Volatile
    internal var ownerLookup: ((TorrentHandle) -> SegmentOwner?)? = null
}
