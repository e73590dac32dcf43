/*
 * A torrent's use of the engine's memory pool: read-cache and write-cache bytes.
 */
package engine

interface MemoryUsage {
    val readCacheBytes: Long

    val writeCacheBytes: Long
}
