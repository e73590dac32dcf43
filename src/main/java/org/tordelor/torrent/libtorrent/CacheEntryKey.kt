/*
 * Key of a session's entry in the piece cache, given to the cache limiter.
 */
package org.tordelor.torrent.libtorrent

data class CacheEntryKey(
    val folder: String,
    val name: String,
)
