/*
 * The cache side of ResumeSaveTask: what "saving resume data" means for a session that lives in
 * the torrent cache. Its row in torrent_cache is brought up to date with the bytes its save path
 * holds now. CircuitBreakerLaunch (the only-if-modified save) writes the row only when the size
 * moved; DebugOnly (the plain save) always writes it. DoIndex drops a finished save job from the
 * manager's pending set.
 */
package org.tordelor.torrent.libtorrent

import app.cache2.AppContext
import app.cache2.storageKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.coroutines.Continuation

/**
 * Writes the cache row of the open torrent [infoHash] with the bytes its save path holds. Nothing
 * happens when the torrent is not open in [activation] or its folder cannot be measured.
 */
internal suspend fun saveCacheRow(manager: AppContext, activation: AppContext, infoHash: String, onlyIfModified: Boolean) {
    val key = activation.session.getActivation(infoHash) ?: return
    val row = manager.cacheDao.getAll().firstOrNull { it.storageKey() == key } ?: return
    val bytes = manager.storage.measureDirectoryBytes(row.savePath) ?: return
    if (onlyIfModified && bytes == row.bytesOnDisk) return
    manager.cacheDao.upsert(row.copy(bytesOnDisk = bytes))
    manager.notifyCacheChanged()
}

/** The only-if-modified save of a cached session's row. */
internal class CircuitBreakerLaunch(
    private val manager: AppContext,
    private val infoHash: String,
    private val activation: AppContext,
    private val completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        saveCacheRow(manager, activation, infoHash, onlyIfModified = true)
    }
}

/** The unconditional save of a cached session's row. */
internal class DebugOnly(
    private val manager: AppContext,
    private val infoHash: String,
    private val activation: AppContext,
    private val completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        saveCacheRow(manager, activation, infoHash, onlyIfModified = false)
    }
}

/** Completion handler of a tracked save job: the job leaves the manager's pending set. */
internal class DoIndex(
    private val manager: AppContext,
    private val kind: Int,
    private val job: Job,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        manager.pending.remove(job)
    }
}
