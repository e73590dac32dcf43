/*
 * One tracker of a torrent as TorrentSession logs it: fail count of the v1 endpoint (-1 when there
 * is none), url, last message, whether it works (no fails) and whether it is updating.
 */
package org.tordelor.torrent.libtorrent

data class TrackerStatus(
    val fails: Int,
    val url: String,
    val message: String,
    val working: Boolean,
    val updating: Boolean,
)
