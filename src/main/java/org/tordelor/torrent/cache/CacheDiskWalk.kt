/*
 * The result of a walk over the torrent cache directory, as a stream session's release pass reads
 * it: either the sizes it found (the total and the bytes of each file by cache key,
 * keys.cacheKey(folder, name)) or the reason the walk failed.
 */
package org.tordelor.torrent.cache

class CacheDiskWalk {
    sealed interface Measure {
        data class Sized(val totalBytes: Long, val byKey: Map<String, Long>) : Measure

        data class Failed(val reason: String) : Measure
    }
}
