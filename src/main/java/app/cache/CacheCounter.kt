/*
 * A counter of cache events (hits, misses, evictions) a stream session keeps.
 */
package app.cache

interface CacheCounter
