/*
 * Result of TorrentSession.reserveAhead: the bytes used on disk after fetching ahead.
 */
package org.tordelor.torrent.libtorrent

data class ReserveResult(val usedBytes: Long)
