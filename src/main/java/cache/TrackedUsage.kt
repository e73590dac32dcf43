/*
 * Tracked usage of the cache's files, bytes by cache key (keys.cacheKey of folder and file name).
 */
package cache

data class TrackedUsage(val usage: Map<String, Long>)
