/*
 * The torrent engine as the rest of the app holds it: one per process, handed out by Hilt
 * (torrentSessionProvider) to the download service, the player and the preparation step. It is a
 * thin front over LibTorrentSession, which owns the native session, its alert routing and the
 * update loop: the stream sessions ask it for the network they run on (for the health line and
 * the logs), the memory situation of the device, resume saves, and a nudge of the update loop when
 * they start or stop needing it. awaitHolder gives the started native session to the add task.
 */
package org.tordelor.torrent.libtorrent

import app.background.MemoryStoragePool
import app.cache3.NetworkEndpoint
import app.storage2.ReaderContext
import app.torrent2.NetworkKindMonitor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.libtorrent4j.SessionManager
import org.libtorrent4j.TorrentHandle
import java.util.concurrent.atomic.AtomicInteger

class TorrentEngine(
    val session: LibTorrentSession,
    private val networkMonitor: NetworkKindMonitor,
) {
    val dispatcher: CoroutineDispatcher get() = session.dispatcher
    val scope: CoroutineScope get() = session.scope
    val memoryPool: MemoryStoragePool get() = session.memoryPool
    val nativeSession: SessionManager get() = session.session

    /**
     * Each stream that needs the update loop counts itself in here and then calls
     * refreshUpdateJob; the loop stops once the count is back at zero.
     */
    val activeRequests: AtomicInteger get() = session.activeRequests

    fun isRunning(): Boolean = session.session.isRunning

    /** The kind of network the device is on now; a blocked network counts as None. */
    fun networkState(): NetworkEndpoint = networkMonitor.currentKind()

    /** The same, as the word the log lines carry (WiFi, Ethernet, Cellular, Other, None). */
    fun networkName(): String = networkState().name

    /** The system's view of memory (low-memory threshold and flag, low-RAM device); null without an ActivityManager. */
    fun memoryInfo(): MemoryPressureSnapshot? = session.readMemoryStatus()

    /**
     * Queues a resume save for the handle; the deferred completes with true once the resume
     * bytes are on disk, false when the handle is gone or the receipt is no longer current.
     */
    fun requestSave(handle: TorrentHandle, reason: String, receipt: ReaderContext?): CompletableDeferred<Boolean> =
        session.requestSaveResume(handle, reason = reason, receipt = receipt)

    /** Queues a resume save for the handle under its current receipt (TorrentSession.persist). */
    fun requestSave(handle: TorrentHandle, reason: String): CompletableDeferred<Boolean> =
        session.requestSaveResume(handle, reason = reason)

    /** Runs one pass of the session update now, off the caller's thread. */
    fun refresh() {
        scope.launch { session.update(null) }
    }

    fun refreshUpdateJob() = session.refreshUpdateJob()

    /** Reads a handle's have and verified piece bitfields (TorrentSession.pieceSnapshot). */
    val pieceStates: HandleBitfields = HandleBitfields()

    /** The native session's disk counters as of its last stats alert. */
    fun diskStats(): DiskStats = session.diskStats

    /** The live torrent handles; a session's detach takes its handle out. */
    val handleRegistry: HandleRegistry = HandleRegistry()

    /** The DHT's answers per torrent, as LibTorrentSession counts them. */
    val dht: EngineDht = EngineDht(session.trackerStats)

    /** The native session's DHT counters as of its last stats alert. */
    fun counters(): DhtCounters = session.dhtCounters

    /** Where registered torrents lie on disk, by name (registerTorrentTask). */
    val store: TorrentPathStore = TorrentPathStore()

    /** The open readers of each file, by file name. */
    val readers: MutableMap<String, MutableSet<TorrentReader>> = java.util.concurrent.ConcurrentHashMap()

    /** The storage target each torrent's pieces go to. */
    val storageRegistry: StorageRegistry = StorageRegistry()
}

/** The started native session: starts it on first use and rethrows a failed start. */
suspend fun LibTorrentSession.awaitHolder(): SessionManager {
    ensureStarted()
    return session
}
