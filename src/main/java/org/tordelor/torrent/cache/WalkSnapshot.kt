/*
 * The last walk of the cache directory a stream session can use: what it measured and how old it
 * is. The release pass counts the bytes that may land during that age as slack.
 */
package org.tordelor.torrent.cache

data class WalkSnapshot(
    val measure: CacheDiskWalk.Measure,
    val ageMs: Long,
)
