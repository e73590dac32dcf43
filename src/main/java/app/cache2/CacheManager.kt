/*
 * The torrent cache manager (the application knows it as TorrentCacheManager, the Hilt code as
 * cache.CacheManager; binding id 0). It keeps the torrents the player leaves in the cache folder
 * within the budget the cache settings give, through the torrent_cache rows of TorrentCacheDao:
 * EvictionJob removes the least recently played rows until the total fits the budget and the volume
 * keeps its reserve, CleanupTask runs a pass when the process starts, when it comes to the foreground
 * or goes to the background and on a schedule, and clearCache empties it on request. Torrents the
 * player has open are registered in [session] and are never removed; offline downloads (the row a
 * listed Downloads tab entry is bound to, and rows on a library root) are protected from the budget.
 */
package app.cache2

import app.storage2.StorageRoots
import android.content.Context
import app.cache3.RemovalCheck
import app.data.TorrentCacheEntity
import app.data.watch.TorrentCacheDao
import claims.ClaimResult
import java.io.File
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import nb.LogLevel
import org.tordelor.common.platform.Platform

class CacheManager(
    context: Context,
    val cacheDao: TorrentCacheDao,
    val quota: CacheQuota,
) {
    /** The cache root's folder; each cached torrent has its save path below it. */
    val cacheDir: File = File(context.cacheDir, "torrents")
    internal val storage: StorageSpaceCalculator = StorageSpaceCalculator(cacheDir)
    val session: OpenTorrents = OpenTorrents()
    val config: CacheConfig = CacheConfig(cacheDfEnabled = true)
    val mutex: Mutex = Mutex()

    /** Bumped whenever rows change outside an eviction pass (a re-measure wrote new sizes). */
    val changes: MutableStateFlow<Long> = MutableStateFlow(0L)

    /** Set while removals are seen not to free space; only the quota is enforced then. */
    @Volatile var playbackClaim: PlaybackClaim? = null
        set(value) {
            field = value
            noRoom.value = value != null
        }
    @Volatile var uncheckedStreak: Int = 0
    internal val recentChecks: ArrayDeque<RemovalCheck> = ArrayDeque()
    val failureCounts: ConcurrentHashMap<String, Int> = ConcurrentHashMap()

    /** Bytes already punched out of a row's files and not yet reflected in bytesOnDisk. */
    val pendingPunchBytes: ConcurrentHashMap<TorrentCacheKey, Long> = ConcurrentHashMap()

    /** Removals handed over while the torrent was still held, by row, with the bytes they free. */
    private val handed = ConcurrentHashMap<TorrentCacheKey, Long>()

    // A failed pass (an unreadable volume, a database error) is logged; the next one tries again.
    internal val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, e ->
            Platform.current().log(LogLevel.Warn, "TorrentCacheManager", "cache pass failed", e)
        },
    )

    /** Cleanup on start; then every [SCHEDULE_MS] the open torrents are re-measured and space checked. */
    fun onApplicationCreated() {
        scope.launch {
            CleanupTask(1, this@CacheManager).run()
            watcher.measure()
        }
        scope.launch {
            while (true) {
                delay(SCHEDULE_MS)
                // Each pass is its own child, so a failed one does not end the schedule.
                scope.launch {
                    MetadataRefreshTask(this@CacheManager, System.currentTimeMillis()).run()
                    CleanupTask(2, this@CacheManager).run()
                    watcher.measure()
                }.join()
            }
        }
    }

    /** Measures the cache folder after each pass and logs how it stands against the budget. */
    val watcher: CacheWatcher = CacheWatcher(this)

    /** Set while a foreground pass runs; ResumeCallback kind 0 clears it when the pass ends. */
    @JvmField val running: AtomicBoolean = AtomicBoolean(false)

    /** The process came to the foreground: trim the cache back into its budget (one pass at a time). */
    fun onProcessStarted() {
        if (!running.compareAndSet(false, true)) return
        val callback = ResumeCallback(this, 0)
        scope.launch {
            evictIfNeeded(this@CacheManager)
            watcher.measure()
        }.invokeOnCompletion { callback.invoke(it) }
    }

    /** The process went to the background: a cleanup pass (CleanupTask mode 0), then the cache is measured. */
    fun onProcessStopped() {
        scope.launch {
            CleanupTask(0, this@CacheManager).run()
            watcher.measure()
        }
    }

    /** Every row, least recently played first. */
    suspend fun loadRows(): List<TorrentCacheEntity> = cacheDao.getAll()

    suspend fun loadCacheRows(): List<TorrentCacheEntity> = cacheDao.getAll()

    /** The open torrents, as MetadataRefreshTask walks them. */
    val torrentRegistry: OpenTorrents get() = session

    fun notifyCacheChanged() {
        changes.value = changes.value + 1
    }

    suspend fun reloadRow(infoHash: String, rootId: String): TorrentCacheEntity? =
        cacheDao.getAll().firstOrNull { it.infoHash == infoHash && it.rootId == rootId }

    fun handedSizes(): Map<TorrentCacheKey, Long> = HashMap(handed)

    fun measuredCacheBytes(key: TorrentCacheKey): Long? = pendingPunchBytes[key] ?: 0L

    /**
     * Offline downloads, which the cache budget never removes: rows on a library root, and the row
     * an entry the Downloads tab lists is bound to (DownloadRegistry.addCached, at done); the tab's
     * delete removes that one (DownloadCache).
     */
    fun isProtected(row: TorrentCacheEntity): Boolean =
        !row.rootId.startsWith("cache:") || DlHolder.downloads.bindingsFor(setOf(row.storageKey())).list.isNotEmpty()

    /** A row whose files are gone is dropped unless the player still has the torrent open. */
    fun shouldDropMissing(infoHash: String, savePath: String, rootId: String): Boolean =
        !session.isActive(infoHash)

    /**
     * Removes one cached torrent. An open torrent is only marked pendingDelete (its row stays until
     * the player lets go); otherwise its folder is deleted and then its row. handed is true when the
     * bytes were given back.
     */
    suspend fun requestRemoval(infoHash: String, savePath: String, key: TorrentCacheKey): RemovalResult {
        if (session.isActive(infoHash)) {
            cacheDao.markPendingDelete(key.infoHash, key.rootId, key.generation)
            return RemovalResult(handed = false)
        }
        val dir = File(savePath)
        val deleted = !dir.exists() || dir.deleteRecursively()
        if (deleted) {
            cacheDao.delete(key.infoHash, key.rootId, key.generation)
            handed.remove(key)
            pendingPunchBytes.remove(key)
        } else {
            cacheDao.markPendingDelete(key.infoHash, key.rootId, key.generation)
        }
        return RemovalResult(handed = deleted)
    }

    /** Bytes on disk under the given save paths; null when any of them cannot be measured. */
    fun liveBytes(paths: Map<String, String>): Long? {
        var total = 0L
        for (path in paths.values) {
            total += storage.measureDirectoryBytes(path) ?: return null
        }
        return total
    }

    fun latchPlayback(label: String) {
        if (playbackClaim == null) {
            Platform.current().log(LogLevel.Warn, "TorrentCacheManager", "Playback claims latched: $label", null)
        }
        playbackClaim = PlaybackClaim(label)
    }

    /**
     * Cache entries opened for a fill or download run (see PieceController); each run removes
     * its own entry when it ends, so only entries of running jobs stay here.
     */
    val entries: MutableSet<CacheEntryMeta> = ConcurrentHashMap.newKeySet()

    /** Save jobs launched on [scope] that have not finished yet (see ResumeSaveTask). */
    val pending: MutableSet<kotlinx.coroutines.Job> = ConcurrentHashMap.newKeySet()

    /** Segment state of the cache root's releases; a release's files are deleted through it (SwitchLambda kind 4). */
    internal val store: SegmentStateStore = SegmentStateStore(cacheDir, StorageRoots.create(cacheDir))

    /** The same running save jobs as [pending]; a job's completion handler drops it (SwitchLambda kind 5). */
    val jobs: MutableSet<Job> get() = pending

    /** The open torrent caches; a playing session opens its torrent's cache here at handover. */
    val registry: cache.TorrentCacheRegistry = cache.TorrentCacheRegistry()

    /** The advance lease of the cache opened last through this activation (registry.openCache). */
    @Volatile var lease: cache.AdvanceLease? = null

    companion object {
        private const val SCHEDULE_MS = 60L * 60L * 1000L

        /**
         * A cleanup pass: rows marked pendingDelete and rows whose folder is gone are removed (open
         * torrents excepted), then the cache is trimmed into its budget.
         */
        @JvmStatic
        suspend fun runCleanup(owner: CacheManager, reason: String) {
            owner.mutex.withLock {
                for (row in owner.cacheDao.getAll()) {
                    if (owner.session.isActive(row.infoHash)) continue
                    if (row.pendingDelete || !File(row.savePath).exists()) {
                        owner.requestRemoval(row.infoHash, row.savePath, row.storageKey())
                    }
                }
            }
            Platform.current().log(LogLevel.Info, "TorrentCacheManager", reason, null)
            evictIfNeeded(owner)
        }

        /** One eviction pass over the cache folder's volume, under the cache mutex, with nothing reserved. */
        @JvmStatic
        suspend fun evictIfNeeded(owner: CacheManager): Boolean = owner.storeEntries(null, 0L, emptyMap(), 0L)
    }

    /**
     * One eviction pass over the cache folder's volume, under the cache mutex, that makes room for
     * [reserveBytes] more bytes: rows are removed, least recently played first, until the cache's
     * total and those bytes fit the quota and the volume has [volumeReserveBytes] free beyond its
     * headroom. [pendingIndex] gives a torrent's bytes now in place of its row's (the claiming
     * torrent's, see CacheBudgetJob); the torrents [activeKey] names are kept as open ones are.
     * True when the pass ran to its end.
     */
    suspend fun storeEntries(activeKey: String?, volumeReserveBytes: Long, pendingIndex: Map<String, Long>, reserveBytes: Long): Boolean {
        val completed = Ref.BooleanRef()
        mutex.withLock {
            cacheDir.mkdirs()
            EvictionJob(
                volumeReserveBytes, reserveBytes, cacheDir, activeKey, pendingIndex, emptyMap(), completed, this,
                strictMode = true, verifyMode = false,
            ).invoke(scope)
        }
        return completed.element
    }

    /** The keys of the cache's rows once no pass holds the cache mutex. */
    suspend fun awaitIdle(): Set<TorrentCacheKey> = mutex.withLock { rowKeys() }

    private suspend fun rowKeys(): Set<TorrentCacheKey> = loadRows().mapTo(LinkedHashSet()) { it.storageKey() }

    /** Counts the claim passes started; only the latest one records its outcome in [stalledClaim]. */
    val activeToken: AtomicLong = AtomicLong()

    /**
     * Set when the latest claim's pass removed no row: the rows it found and the open torrents'
     * generation then. While both are still the same, another pass would remove nothing either.
     */
    @Volatile var stalledClaim: StalledClaim? = null

    /** The cache volume's calculator, under the name the session tasks measure folders with. */
    internal val calculator: StorageSpaceCalculator get() = storage

    /**
     * Takes a torrent whose metadata arrived as raw bytes into the cache (TorrentSession's
     * streamFromBytes, after the bytes matched their descriptor): the bytes are written as
     * <infoHash>.torrent in the key's folder, the folders of the torrent's files ([candidates],
     * paths inside that folder) are made, the torrent is registered as open there and the reader
     * is marked dirty so its state is written back. The closer keeps the key it now holds.
     */
    /**
     * Admits a fill or download run (PieceController, TorrentResumeTask) that wants room for
     * [wanted] bytes in the folder [path]: it is granted what the folder's volume has free, at
     * most [wanted]. The entry keeps the grant in sentAt and stays in [entries] while the run
     * holds it.
     */
    suspend fun openEntry(infoHash: String, path: String, wanted: Long): CacheEntryMeta {
        val entry = CacheEntryMeta(path)
        val free = kotlinx.coroutines.withContext(Dispatchers.IO) { StorageSpaceCalculator.usableSpaceOf(File(path)) }
        entry.sentAt = minOf(wanted, free).coerceAtLeast(0L)
        entries.add(entry)
        return entry
    }

    /**
     * The run's allowance again after it wrote [written] bytes: the written bytes are noted in
     * receivedAt and the new grant is what the entry's volume has free now.
     */
    suspend fun queryBytes(entry: CacheEntryMeta, written: Long): Long {
        entry.receivedAt = written
        entry.sentAt = kotlinx.coroutines.withContext(Dispatchers.IO) { StorageSpaceCalculator.usableSpaceOf(File(entry.path)) }
        return entry.sentAt
    }

    internal suspend fun downloadFromBytes(
        reader: app.storage2.ReaderContext,
        closer: ResourceCloser,
        metadata: app.anime.TorrentMetadataDescriptor,
        bytes: ByteArray,
        candidates: List<String>,
    ) {
        val key = reader.reader
        val dir = File(cacheDir, key.infoHash)
        kotlinx.coroutines.withContext(Dispatchers.IO) {
            dir.mkdirs()
            File(dir, key.infoHash + ".torrent").writeBytes(bytes)
            for (path in candidates) File(dir, path).parentFile?.mkdirs()
        }
        session.activate(key, dir.path)
        reader.dirty = true
        closer.cacheStore = key
        notifyCacheChanged()
    }

    /** Guards [jobsByDir] (ActionRouter kind 1, DirJobRemoval). */
    val lock = Any()

    /** The latest directory job per torrent directory; the next job for a directory waits for it. */
    val jobsByDir: HashMap<File, kotlinx.coroutines.Deferred<Boolean>> = HashMap()

    /** Eviction passes started by a playing torrent's claim, by info-hash, until they finish. */
    private val claims = ConcurrentHashMap<String, Job>()

    /**
     * A playing torrent (TorrentSession.reconcileCache, releaseClaim) asks for [wanted] more bytes
     * beyond the [used] bytes it holds of its [total] budget, [margin] of them ahead of playback.
     * Claimed when the cache volume has that much free; otherwise an eviction pass of the other
     * cached torrents that makes room for [wanted] bytes is started (CacheBudgetJob) and the claim
     * stays Claiming while it runs. While removals are seen not to free space (playbackClaim
     * latched), or the last claim's pass removed nothing and neither the rows nor the open torrents
     * changed since (stalledClaim), the claim is Refused.
     */
    suspend fun claimSpace(infoHash: String, used: Long, wanted: Long, total: Long, margin: Long): ClaimResult {
        val free = kotlinx.coroutines.withContext(ioContext) { StorageSpaceCalculator.usableSpaceOf(cacheDir) }
        if (free >= wanted) return ClaimResult.Claimed
        if (claims[infoHash]?.isActive == true) return ClaimResult.Claiming
        if (playbackClaim != null) return ClaimResult.Refused
        val entries = rowKeys()
        val generation = session.generation.get()
        if (stalledClaim == StalledClaim(entries, generation)) return ClaimResult.Refused
        Platform.current().log(
            LogLevel.Info, "TorrentCacheManager",
            "Claim: infoHash=$infoHash used=$used wanted=$wanted total=$total margin=$margin free=$free", null,
        )
        val token = activeToken.incrementAndGet()
        val job = scope.launch { CacheBudgetJob(this@CacheManager, wanted, infoHash, used, entries, generation, token).run() }
        claims[infoHash] = job
        job.invokeOnCompletion { claims.remove(infoHash, job) }
        return ClaimResult.Claiming
    }

    /** The context the sessions measure their files on. */
    val ioContext: CoroutineContext get() = Dispatchers.IO

    /** A file's size on disk (allocated blocks, else its length). */
    fun sizeOnDisk(file: File): Long = storage.getFileBytes(file)

    /**
     * True while the cache has no room to give: removals are seen not to free space (a playback
     * claim is latched). The stream sessions report their health as CacheFull meanwhile.
     */
    val noRoom: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Records that the segment [name] of the cache entry [key] is being released, before a torrent
     * session frees its payload: the file `<cacheDir>/<key>/<name>.journal`, synced to storage
     * (TorrentCacheStore.isJournalConfirmed looks for it there). False when it cannot be written.
     */
    fun writeJournal(name: String, key: Any?): Boolean =
        try {
            val dir = File(cacheDir, key.toString())
            dir.mkdirs()
            java.io.FileOutputStream(File(dir, "$name.journal")).use { out ->
                out.write(name.toByteArray())
                out.fd.sync()
            }
            true
        } catch (_: java.io.IOException) {
            false
        }

    // ---- what clearCache (ClearCacheLambda.kt) works with, see ClearCacheParts.kt ----
    /** Set while clearCache runs: a panic teardown of the open torrents is refused meanwhile. */
    val panicRefused: AtomicBoolean = AtomicBoolean(false)
    val OriginWorkEpochHolder: MutableStateFlow<OriginWorkState> = MutableStateFlow(OriginWorkIdleState)
    val TeardownCoordinatorHolder: TeardownCoordinator = TeardownCoordinator()
    val dispatcher: CoroutineDispatcher get() = Dispatchers.IO
    val DbSeamHolder: DbSeam = DbSeam(cacheDao)
    val DlHolder: DownloadsHolder = DownloadsHolder()
    /** The cache mutex: clearCache holds it for each deletion, as the cleanup passes do. */
    val metadataMutex: Mutex get() = mutex
    val clearState: ClearingFlag = ClearingFlag()

    fun releaseDeferredTeardown() = TeardownCoordinatorHolder.releaseDeferred()
}

/** The torrent engine, the settings screen and the cache jobs name the manager AppContext. */
typealias AppContext = CacheManager

/** The cache budget in bytes, as the cache settings give it. */
class CacheQuota(val limit: Flow<Long>) {
    constructor(limitBytes: Long) : this(MutableStateFlow(limitBytes))
}

class CacheConfig(val cacheDfEnabled: Boolean)

class PlaybackClaim(val label: String)

class RemovalResult(val handed: Boolean)

/** A claim whose pass removed nothing: the row keys it found and the open torrents' generation. */
data class StalledClaim(val entries: Set<Any?>, val generation: Long)

/** The key a torrent_cache row is written by: info hash, root and generation. */
fun TorrentCacheEntity.storageKey(): TorrentCacheKey = TorrentCacheKey(infoHash, rootId, generation)

fun TorrentCacheEntity.toMetadataKey(): TorrentCacheKey = storageKey()

fun TorrentCacheEntity.cacheKey(): TorrentCacheKey = storageKey()

/**
 * The torrents the player has open, by info hash, with their save paths and the cache keys their
 * rows are written under. Every change bumps [generation], so an eviction pass can tell that its
 * snapshot went stale.
 */
class OpenTorrents {
    val generation: AtomicLong = AtomicLong()
    private val savePaths = ConcurrentHashMap<String, String>()
    private val keys = ConcurrentHashMap<String, TorrentCacheKey>()

    fun activate(key: TorrentCacheKey, savePath: String) {
        keys[key.infoHash] = key
        savePaths[key.infoHash] = savePath
        generation.incrementAndGet()
    }

    fun deactivate(infoHash: String) {
        savePaths.remove(infoHash)
        keys.remove(infoHash)
        generation.incrementAndGet()
    }

    fun isActive(infoHash: String): Boolean = savePaths.containsKey(infoHash)

    fun activeSnapshot(): ActiveTorrents = ActiveTorrents(generation.get(), LinkedHashMap(savePaths))

    /** The open torrents' save paths by info hash. */
    fun snapshotFiltered(): OpenPaths = OpenPaths(HashMap(savePaths))

    /** The cache key the open torrent's row is written under, or null when it is not open. */
    fun getActivation(infoHash: String): TorrentCacheKey? = keys[infoHash]
}

class OpenPaths(val paths: Map<String, String>)

/** The open torrents at one moment: save paths by info hash, and the generation they were read at. */
class ActiveTorrents(val generation: Long, val savePaths: Map<String, String>)
