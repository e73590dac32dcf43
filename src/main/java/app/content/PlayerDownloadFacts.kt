/*
 * Holds one snapshot of download rate, peers, limit flags, needed rate, read-ahead, byte progress
 * and chosen source.
 */
package app.content

import app.anime.TorrentCandidate

internal data class PlayerDownloadFacts(
    val rateBps: Long,
    val peers: Int,
    val limitedByUs: Boolean,
    val roomFull: Boolean,
    val notEnough: Boolean,
    val requiredBps: Long?,
    val aheadSeconds: Long?,
    val downloadedBytes: Long,
    val fileLengthBytes: Long,
    val onDisk: Boolean,
    val source: TorrentCandidate?
)
