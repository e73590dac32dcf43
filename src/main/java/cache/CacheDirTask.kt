/*
 * The cache manager's work on one torrent directory after a deletion of it was granted (ActionRouter
 * kind 1 runs it on the manager's scope, chained after the previous job for the same directory):
 * a Removal removes the torrent and its row, a Reset empties its data and keeps its metadata, a
 * MetadataOnly deletion removes only the metadata folder. Bytes punched out of the row's files go
 * with the data, so they are dropped once the data is gone. Gives true when the work was done.
 */
package cache

import app.cache2.CacheManager
import app.storage2.DeletionKind
import app.storage2.StorageBinding
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

class CacheDirTask(
    private val previous: Deferred<Boolean>?,
    private val cache: CacheManager,
    private val binding: StorageBinding,
    private val holeBytes: Long?,
    private val dir: File,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        // The earlier job for this directory finishes first, whatever its outcome.
        previous?.join()
        val key = binding.state.reader
        val done = when (binding.entry) {
            DeletionKind.Removal -> cache.requestRemoval(key.infoHash, dir.path, key).handed
            DeletionKind.Reset ->
                (dir.listFiles() ?: emptyArray()).filter { it.name != ".tordelor-metadata" }.all { it.deleteRecursively() }
            DeletionKind.MetadataOnly -> File(dir, ".tordelor-metadata").let { !it.exists() || it.deleteRecursively() }
        }
        if (done && holeBytes != null && binding.entry != DeletionKind.MetadataOnly) {
            cache.pendingPunchBytes.remove(key, holeBytes)
        }
        cache.notifyCacheChanged()
        return done
    }
}
