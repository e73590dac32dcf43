/*
 * How many bytes the torrent cache holds, as the settings screen's cache window shows it: the sum
 * of bytesOnDisk over the torrent_cache rows, measured again each time the manager reports a
 * change (notifyCacheChanged); CacheStateUnset while the cache folder does not exist yet.
 */
package app.cache2

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

val CacheManager.occupancy: Flow<CacheSized>
    get() = changes.map { if (cacheDir.exists()) Bytes2(loadCacheRows().sumOf { it.bytesOnDisk }) else CacheStateUnset }
