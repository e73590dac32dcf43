/*
 * What one BackgroundRoomTask pass reports: the live size of the session's cache directory, the
 * watermark credit it recomputed (null when it did not, or the storage is cut off or moving), and
 * whether usable space fell below the background reserve.
 */
package org.tordelor.torrent.libtorrent

data class BackgroundActivity(
    val liveBytes: Long,
    val creditBytes: Long? = null,
    val belowReserve: Boolean = false,
)
