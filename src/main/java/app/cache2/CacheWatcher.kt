/*
 * The cache watch that follows each budget pass of CacheManager: measure() measures the torrent
 * folders under the cache folder (a Bytes entry per folder, by its name, the info hash; Failed when
 * the folders cannot be read), hands the measure, the budget and the open torrents to BudgetWatch
 * and logs the line it returns; while the cache stays over budget, collectIndex compares the measure
 * with the torrent_cache rows (formatDriftReport) and that report is logged too. waitForIdle waits
 * for a measure under way to finish.
 */
package app.cache2

import app.torrent2.OwnerPurpose
import java.io.File
import java.io.IOException
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import nb.LogLevel
import org.tordelor.common.platform.Platform

class CacheWatcher(private val manager: CacheManager) {
    private val watch = BudgetWatch()
    private val busy = Mutex()

    suspend fun measure(): BudgetMeasure = busy.withLock {
        val measure = withContext(manager.ioContext) { measureFolders(manager.cacheDir, manager.storage) }
        // The quota gives Long.MAX_VALUE for "no limit", which BudgetWatch knows as null.
        val budget = manager.quota.limit.first().takeIf { it != Long.MAX_VALUE }
        val open = LinkedHashSet(manager.session.snapshotFiltered().paths.keys)
        val sessions = open.map { SessionView(it, OwnerPurpose.Playback, null, false) }
        watch.observe(budget, measure, sessions, System.currentTimeMillis())?.let { log(it) }
        if (measure is Bytes && budget != null && measure.totalBytes > budget) {
            log("Cache drift:" + collectIndex(measure, open))
        }
        measure
    }

    /** The measured bytes against the bytes the cache root's rows record, by info hash. */
    suspend fun collectIndex(measure: Bytes, openKeys: Set<String>): DriftReport {
        val rows = manager.loadCacheRows().filter { !manager.isProtected(it) }.associate { it.infoHash to it.bytesOnDisk }
        return DriftReport(measure, rows, openKeys)
    }

    private fun log(line: String) = Platform.current().log(LogLevel.Info, "TorrentCacheManager", line, null)

    companion object {
        @JvmStatic
        suspend fun waitForIdle(watcher: CacheWatcher) {
            watcher.busy.withLock { }
        }
    }
}

/** One comparison of measured and recorded bytes; its text is formatDriftReport's line. */
class DriftReport(val measure: Bytes, val rows: Map<String, Long>, val openKeys: Set<String>) {
    override fun toString(): String = formatDriftReport(measure, rows, openKeys)
}

/**
 * The bytes on disk of each folder under [root] (symbolic links are not followed); a missing root
 * holds nothing, and a root that cannot be listed or a folder that cannot be measured fails it.
 */
internal fun measureFolders(root: File, calculator: StorageSpaceCalculator): BudgetMeasure {
    if (!root.exists()) return Bytes(0L, emptyMap())
    val dirs = root.listFiles()?.filter { it.isDirectory && !Files.isSymbolicLink(it.toPath()) }
        ?: return Failed("корень не читается: " + root.path)
    val sizes = LinkedHashMap<String, Long>()
    for (dir in dirs) {
        // A folder below it that cannot be read ends the walk (DirectoryErrorHandler kind 1) and fails the measure.
        sizes[dir.name] = try {
            calculator.walkDirectory(dir.path, DirectoryErrorHandler(1, 0))
        } catch (e: IOException) {
            return Failed(e.message ?: dir.path)
        }
    }
    return Bytes(sizes.values.sum(), sizes)
}
