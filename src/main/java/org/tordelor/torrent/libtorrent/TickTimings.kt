/*
 * Durations in ms of the steps of one TorrentSession status tick: status read, release (with the
 * memory-mode phase), read, write, hash and resume save.
 */
package org.tordelor.torrent.libtorrent

data class TickTimings(
    val statusMs: Long,
    val releaseMs: Long,
    val readMs: Long,
    val writeMs: Long,
    val hashMs: Long,
    val resumeSaveMs: Long,
)
