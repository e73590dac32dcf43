/*
 * The torrent cache store a TorrentSession works against: the cache root on disk, the cache limit,
 * the bytes reserved per info hash and the cached-bytes progress the session reports. On detach the
 * session schedules a cache job here (CacheRequest) under a new generation, so only the job of the
 * latest generation is kept. Not the image cache's cache.CacheStore.
 */
package org.tordelor.torrent.libtorrent

import cachejob.CacheRequest
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class TorrentCacheStore(
    val root: File,
    val key: String,
    limitBytes: Long,
    val scheduler: CacheJobScheduler,
    val listener: CacheJobListener,
    // Milliseconds a scheduled cache job waits before it runs.
    val deadline: Long,
) {
    class Settings(limitBytes: Long) {
        // The cache limit in bytes; the session reads it with first().
        val limit = MutableStateFlow(limitBytes)
    }

    class Progress {
        // Bytes the cache holds on disk, refreshed whenever the store measures a torrent.
        val cachedBytes = MutableStateFlow(0L)
    }

    inner class Stats {
        val reservedBytes: Long get() = reservedByHash.values.sum()
    }

    // Enabled while the store has a positive limit; its protected bytes are the reserved ones.
    class Status(val enabled: Boolean, val limitBytes: Long, val protectedBytes: Long)

    fun status(): Status {
        val limit = settings.limit.value
        return Status(limit > 0L, limit, stats.reservedBytes)
    }

    val settings = Settings(limitBytes)
    val progress = Progress()
    val stats = Stats()

    // Reserved bytes per lowercased info hash, capped by that hash's limit when one is given.
    private val reservedByHash = ConcurrentHashMap<String, Long>()

    // Guarded by the store's monitor (TorrentSession.detach).
    var generation: Long = 0L
    var job: CacheJob? = null

    fun nextGeneration(): Long = generation + 1

    private fun torrentDir(infoHash: String, name: String): File = File(File(root, infoHash.lowercase()), name)

    // Bytes of the torrent's files under the cache root, or 0 when nothing is there.
    fun usedBytes(infoHash: String, name: String): Long = sizeOf(torrentDir(infoHash, name))

    // Like usedBytes, and also published as the store's cached bytes.
    fun measuredSize(infoHash: String, name: String): Long {
        val size = usedBytes(infoHash, name)
        progress.cachedBytes.value = sizeOf(root)
        return size
    }

    // A journal is confirmed when its file was written under the cache root for that key.
    fun isJournalConfirmed(name: String, key: Any?, notify: Boolean): Boolean {
        val journal = File(File(root, key.toString()), "$name.journal")
        return journal.isFile
    }

    /**
     * Records the reserved sizes per info hash, each capped by its limit. dir is where the
     * torrent's data goes; it is created when the data lives outside the cache root.
     */
    fun reserve(
        owner: Any?,
        bytes: Long,
        sizes: Map<String, Long>,
        externalBytes: Long,
        limits: Map<String, Long>,
        dir: File,
        external: Boolean,
    ) {
        if (external) {
            dir.mkdirs()
        }
        for ((hash, size) in sizes) {
            val limit = limits[hash]
            reservedByHash[hash] = maxOf(0L, if (limit != null) minOf(size, limit) else size)
        }
    }

    private fun sizeOf(file: File): Long =
        if (file.exists()) file.walkTopDown().filter { it.isFile }.sumOf { it.length() } else 0L

    // Release journals of this store are kept under its key (see isJournalConfirmed).
    val journalKey: String get() = key
}

// Told when a scheduled cache job runs, with the pieces still in the memory pool at that time.
fun interface CacheJobListener {
    fun onCacheJob(request: CacheRequest, generation: Long, pieces: Set<Int>)
}

class CacheJobScheduler(private val scope: CoroutineScope) {
    fun schedule(key: String, request: CacheRequest, generation: Long): CacheJob = CacheJob(scope, key, request, generation)
}

class CacheJob(
    private val scope: CoroutineScope,
    val key: String,
    val request: CacheRequest,
    val generation: Long,
) {
    private var running: Job? = null

    // Runs the job once the deadline has passed; a second start is ignored.
    fun start(listener: CacheJobListener, deadline: Long) {
        if (running != null) return
        running = scope.launch {
            delay(deadline)
            listener.onCacheJob(request, generation, request.poolPieces())
        }
    }

    fun cancel() {
        running?.cancel()
    }
}
