/*
 * The piece window of one seek: first and last piece, the deadline and the extra pieces it added.
 */
package org.tordelor.torrent.libtorrent

data class SeekWindow(
    val first: Int,
    val last: Int,
    val deadline: Int?,
    val extra: Set<Int>?,
)
