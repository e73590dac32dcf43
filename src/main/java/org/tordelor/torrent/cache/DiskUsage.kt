/*
 * The disk usage of a stream session's cache (StreamSource.diskUsage): cached bytes (null while
 * statistics are off), net bytes (used less reserved, floored at zero), the measured size of the
 * torrent's files, free bytes on the volume and protected bytes.
 */
package org.tordelor.torrent.cache

data class DiskUsage(
    val cachedBytes: Long?,
    val netBytes: Long,
    val measuredBytes: Long,
    val freeBytes: Long,
    val protectedBytes: Long,
)
