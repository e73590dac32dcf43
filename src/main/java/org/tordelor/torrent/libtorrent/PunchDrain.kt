/*
 * What one drain of a TorrentSession's punch queue did (drainPunches): the pieces whose holes were
 * punched, whether a piece the disk may not release yet stopped it, and the failed punch, if any.
 * trimCache ends its release pass when a drain was blocked or failed.
 */
package org.tordelor.torrent.libtorrent

data class PunchDrain(
    val punched: List<Int>,
    val blocked: Boolean,
    val failure: String?,
)
