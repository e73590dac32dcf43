/*
 * SeekThrottle's decision to seek to offset after retryAfterMs.
 */
package org.tordelor.torrent.libtorrent

data class SeekLater(val offset: Long, val retryAfterMs: Long) : SeekDecision
