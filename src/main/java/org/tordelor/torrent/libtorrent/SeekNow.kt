/*
 * SeekThrottle's decision to seek to offset at once.
 */
package org.tordelor.torrent.libtorrent

data class SeekNow(val offset: Long) : SeekDecision
