/*
 * Resolves root ids to directories from a private copy of the given map, except one id that is
 * answered by the lazy cacheRoot, evaluated on first use. resolveFile builds on resolveRoot and
 * answers only for keys whose placement has a CacheRootId, joining the root directory with the
 * infohash.
 */
package app.storage2

import app.cache2.TorrentCacheKey
import java.io.File

/**
 * Maps root ids to directories.
 */
internal class StorageRoots(
  roots: Map<String, File>,
  private val cacheRoot: Lazy<File>,
) {
  private val roots = roots.toMap()
  fun resolveRoot(rootId: String): File? = when (rootId) {
    // This root is resolved lazily instead of through the map.
    "cache:924c5c93-86d2-4907-a57a-1bdc17cff1fb" -> cacheRoot.value
    else -> roots[rootId]
  }
  /**
   * Resolves the file of a key placed under a cache root: the root's directory plus the
   * infohash. Null for any other placement or an unknown root.
   */
  fun resolveFile(key: TorrentCacheKey): File? {
    // A null placement falls to the else branch and yields null.
    val rootId = when (key.toPlacement()?.rootId) {
      is CacheRootId -> key.rootId

      else -> return null
    }
    return resolveRoot(rootId)?.let { root -> File(root, key.infoHash) }
  }

  companion object {
    /**
     * Roots that map only [storageRoot].
     */
    fun create(storageRoot: File): StorageRoots = StorageRoots(
      roots = mapOf(
        "cache:00000000-0000-0000-0000-000000000000" to storageRoot,
      ),
      cacheRoot = lazy {
        storageRoot
      },
    )
  }
}
