/*
 * Records how a read waited on one piece and turns it into a single log line. The line names the
 * stage the piece seems stuck in, together with counters from an info-hash stats source; any
 * missing value prints as "-".
 */
package org.tordelor.torrent.libtorrent

import metrics.InfoHashHex

/**
 * What was known about a piece while a read waited for it: how long it waited, its queued block
 * counts, how long ago it was hashed and its priority.
 */
data class ReadWaitTrace(
    val piece: Int,
    val waitedMs: Long,
    val queued: org.tordelor.torrent.libtorrent.QueuedBlocks?,
    val hashedAgoMs: Long?,
    val priority: Int?,
) {
    fun describe(infoHash: String, stats: InfoHashHex): String {
        val state = queued?.let { "blocks=${it.blocks} finished=${it.finished} writing=${it.writing} requested=${it.requested}" }
                ?: "blocks=- finished=- writing=- requested=-"
        // The stages are tested in order: a hash time means Flush, no queue entry means Untouched,
        // all blocks finished or writing means Hash, and anything else means Network. For example,
        // blocks=4, finished=3, writing=1 gives Hash.
        val stuck = when {
            hashedAgoMs != null -> ReadStage.Flush
            queued == null -> ReadStage.Untouched
            queued.finished + queued.writing >= queued.blocks -> ReadStage.Hash
            else -> ReadStage.Network
        }
        return "Read wait trace: infoHash=$infoHash piece=$piece waitedMs=$waitedMs stage=$stuck " +
            "$state hashedAgoMs=${hashedAgoMs ?: "-"} priority=$priority " +
            "diskJobs=${stats.value(ReadStat.QueuedDiskJobs) ?: "-"} unhashed=${stats.value(ReadStat.Unhashed) ?: "-"} " +
            "readBack=${stats.value(ReadStat.ReadBack) ?: "-"}"
    }

    companion object
}
