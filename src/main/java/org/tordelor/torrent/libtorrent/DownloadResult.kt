/*
 * How a PieceDownloader run ended: reason is "full", "partial" or "cancelled", stopReason what
 * stopped it ("-" when nothing did, else "space", "deadline", "network", "no-progress",
 * "write-error" or the cancel reason). total counts the pieces missing at the start, downloaded
 * those attempted, success those written and flushed, have the present pieces at the start of
 * the range, elapsedMs the time spent downloading.
 */
package org.tordelor.torrent.libtorrent

data class DownloadResult(
    val reason: String,
    val stopReason: String,
    val total: Int,
    val downloaded: Int,
    val success: Int,
    val have: Int,
    val elapsedMs: Long,
)
