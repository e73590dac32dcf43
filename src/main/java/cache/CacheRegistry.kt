/*
 * The registry of open torrent caches: a stream session opens its torrent's cache directory in it
 * and unregisters its client when it closes.
 */
package cache

import app.cache2.AppContext

interface CacheRegistry {
    fun openCache(infoHash: String, path: String, activation: AppContext)

    fun unregister(infoHash: String, client: CacheClient)
}
