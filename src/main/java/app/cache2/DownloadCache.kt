/*
 * Deletes offline downloads for the Downloads tab. A download's bytes are a torrent_cache row (the
 * entry's storageKey), which the budget spares while the entry is listed (CacheManager.isProtected);
 * deleting goes through the cache manager's requestRemoval,
 * so a torrent the player still holds is only marked pendingDelete and the next cleanup pass
 * finishes it. The entry leaves DownloadRegistry once its files are gone.
 */
package app.cache2

import app.download.DownloadRegistry

class DownloadCache(
    val cacheManager: CacheManager,
    private val registry: DownloadRegistry,
) {
    init {
        // A clear of the cache also removes the downloads of the torrents it deletes.
        cacheManager.DlHolder.downloads = registry
    }

    /** False when the entry is unknown or its files could not be deleted yet; the entry then stays. */
    suspend fun delete(id: String): Boolean {
        val entry = registry.entryFlow.value.firstOrNull { it.id == id } ?: return false
        val key = entry.storageKey
        if (key != null) {
            val row = cacheManager.cacheDao.getAll().firstOrNull { it.storageKey() == key }
            if (row != null && !cacheManager.requestRemoval(row.infoHash, row.savePath, key).handed) return false
        }
        registry.remove(id)
        return true
    }
}
