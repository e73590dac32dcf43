/*
 * A seek to an offset not mapped to a piece yet, remembered with its seek generation until it is.
 */
package org.tordelor.torrent.libtorrent

data class PendingSeek(val offset: Long, val generation: Long)
