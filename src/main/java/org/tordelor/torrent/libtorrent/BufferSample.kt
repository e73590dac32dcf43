/*
 * One player buffer sample: how much the player had buffered and how old that sample is.
 * TorrentSession builds it from the player buffer ring for its log line.
 */
package org.tordelor.torrent.libtorrent

data class BufferSample(
    val bufferedMs: Long,
    val ageMs: Long,
)
