/*
 * The pieces of the cache manager that clearCache (ClearCacheLambda.kt) works with: the flag of a
 * clear in progress, the origin work's state it sets idle, the coordinator that stops background
 * work first and holds teardown put off until the clear ends, the database seam it reads the cache
 * rows through, the downloads it also clears, and the deletion of one torrent with its outcome.
 */
package app.cache2

import app.download.DownloadRegistry
import app.data.TorrentCacheEntity
import app.data.watch.TorrentCacheDao
import java.io.File

/** Whether a clear runs; read and written under [lock]. */
class ClearingFlag {
    val lock = Any()
    var clearing = false
}

/** What the origin work of the cache is doing; a clear sets it idle before it deletes. */
sealed interface OriginWorkState

object OriginWorkIdleState : OriginWorkState

/**
 * Background work that writes into the cache registers how it is stopped in [backgroundStop]; a
 * clear runs it first. Teardown asked for while a clear runs waits in [deferred] until it ends.
 */
class TeardownCoordinator {
    @Volatile var backgroundStop: (suspend () -> Boolean)? = null
    internal val deferred = ArrayList<() -> Unit>()

    /** True when the background work stopped, or when none is registered. */
    suspend fun runBackground2StopIfApplicable(reason: String?): Boolean = backgroundStop?.invoke() ?: true

    /** Runs the teardown put off during the clear, in the order it was asked for. */
    fun releaseDeferred() {
        val actions = synchronized(deferred) { ArrayList(deferred).also { deferred.clear() } }
        actions.forEach { it() }
    }
}

/** The torrent_cache queries a clear reads. */
class DbSeam(private val cacheDao: TorrentCacheDao) {
    suspend fun torrentCacheQueriesGetAll(): List<TorrentCacheEntity> = cacheDao.getAll()
}

/**
 * The download registry a clear also removes entries from; DownloadCache attaches the app's one,
 * until then it is an empty registry.
 */
class DownloadsHolder {
    @Volatile var downloads: DownloadRegistry = DownloadRegistry()
}

/** How the deletion of one torrent during a clear ended. */
enum class ClearStep {
    Removed,
    VetoedBeforeEngine,
    Unconfirmed,
}

/**
 * Deletes one torrent: a torrent the player holds open is vetoed and left alone. Otherwise its
 * folder goes (when it has a save path), its cache row goes once the folder is gone or is marked
 * pendingDelete for the next cleanup, and its download entries leave the registry.
 */
internal suspend fun deleteSingleTorrent(
    context: AppContext,
    infoHash: String,
    savePath: String?,
    metadataKey: TorrentCacheKey?,
): ClearStep {
    if (context.session.isActive(infoHash)) return ClearStep.VetoedBeforeEngine
    val deleted = savePath == null || File(savePath).let { !it.exists() || it.deleteRecursively() }
    if (metadataKey != null) {
        if (deleted) {
            context.cacheDao.delete(metadataKey.infoHash, metadataKey.rootId, metadataKey.generation)
            context.pendingPunchBytes.remove(metadataKey)
        } else {
            context.cacheDao.markPendingDelete(metadataKey.infoHash, metadataKey.rootId, metadataKey.generation)
        }
    }
    if (!deleted) return ClearStep.Unconfirmed
    val downloads = context.DlHolder.downloads
    downloads.entryFlow.value.filter { it.infoHash == infoHash }.forEach { downloads.remove(it.id) }
    context.notifyCacheChanged()
    return ClearStep.Removed
}
