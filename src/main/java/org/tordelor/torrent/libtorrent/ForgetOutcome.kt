/*
 * What forgetting pieces at a stop point did: the pieces forgotten and kept, and what stopped
 * the walk. TorrentSession logs the sizes and stoppedBy.
 */
package org.tordelor.torrent.libtorrent

data class ForgetOutcome(
    val forgotten: List<Int>,
    val kept: List<Int>,
    val stoppedBy: String?,
)
