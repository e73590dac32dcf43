/*
 * A seek to an offset not mapped to a piece yet, remembered with its seek generation until it is.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package org.tordelor.torrent.libtorrent

data class PendingSeek(val offset: Long, val generation: Long)
