/*
 * The piece counts of a window snapshot (SessionAccessor.windowSnapshot): pieces still missing
 * (0 unless the window is filling), complete, pending, and all pieces not yet complete.
 */
package org.tordelor.torrent.libtorrent

data class WindowCounts(
    val missing: Int,
    val complete: Int,
    val pending: Int,
    val incomplete: Int,
)
