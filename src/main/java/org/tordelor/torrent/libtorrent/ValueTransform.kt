/*
 * Packs many small one-argument callbacks into one Function1, where the integer kind chooses the
 * behaviour. The kinds hex-format bytes, turn piece indexes into priority changes and format map
 * entries, ranges, peer stats and tracker snapshots. Others look up metric indexes, log messages
 * or shut down a session. A caller fixes the kind once and passes the instance wherever a lambda
 * is expected, for example as the computeIfAbsent default in ResumeFileStore.
 */
package org.tordelor.torrent.libtorrent

import nb.LogLevel
import org.tordelor.common.platform.Platform
import org.libtorrent4j.swig.libtorrent
import app.cache3.BucketKind
import app.cache3.PieceDeadline
import app.cache3.PiecePriorityChange
import java.io.File
import policy.HeadPlan

class ValueTransform(val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // Formats one byte as two lowercase hex digits; a negative byte such as -1 prints
                // as "ff".
                return (p1 as Byte).let { String.format("%02x", it) }
            }
            1 -> {
                return PiecePriorityChange((p1 as Int), BucketKind.Ignore)
            }
            2 -> {
                return (p1 as Map.Entry<*, *>).let { "${it.key}=${it.value}" }
            }
            3 -> {
                return PiecePriorityChange((p1 as Int), BucketKind.Default)
            }
            4 -> {
                val name = p1 as String
                // A name the native library cannot resolve, or a call that throws, gives -1.
                return runCatching { libtorrent.find_metric_idx_ex(name) }.getOrDefault(-1)
            }
            5 -> {
                Platform.current().log(LogLevel.Info, "TorrentEngine", (p1 as String), null)
            }
            6 -> {
                Platform.current().log(LogLevel.Warn, "TorrentEngine", (p1 as String), null)
            }
            7 -> {
                Platform.current().log(LogLevel.Info, "TorrentEngine", ".torrent " + (p1 as String), null)
            }
            8 -> {
                val orphan = p1 as TorrentSession
                val job = orphan.closer.closeJob(orphan.settings.parent)
                // Only the caller that moves the close guard from 0 to -1 runs shutdown with the
                // new job; any other state just finishes the job.
                if (orphan.closeGuard.active.compareAndSet(0, -1)) {
                    orphan.requestClose(job, false, true)
                } else {
                    job.complete()
                }
            }
            9 -> {
                return PiecePriorityChange((p1 as Int), BucketKind.Ignore)
            }
            10 -> {}
            11 -> {
                Platform.current().log(LogLevel.Info, "TorrentSession", (p1 as String), null)
            }
            12 -> {
                Platform.current().log(LogLevel.Info, "TorrentSession", (p1 as String), null)
            }
            13 -> {
                return File((p1 as String)).deleteRecursively()
            }
            14 -> {
                return true
            }
            15 -> {
                return true
            }
            16 -> {
                return PiecePriorityChange((p1 as Int), BucketKind.Low)
            }
            17 -> {
                return false
            }
            18 -> {
                return PiecePriorityChange((p1 as Int), BucketKind.Ignore)
            }
            19 -> {
                return (p1 as HeadPlan).range.run { "$first..$last" }
            }
            20 -> {
                return (p1 as SegmentReleaseCell).label
            }
            21 -> {
                // Builds a compact line such as abc123:q=4/8,bps=12000,snub, with each flag suffix
                // added only when its condition holds; uninterested appears when interested is
                // false.
                return (p1 as PeerStat).run {
                    val q = if (isRequestable()) ",starved" else ""
                    val snub = if (snubbed) ",snub" else ""
                    val choked = if (chokedUs) ",choked" else ""
                    val uninterested = if (interested) "" else ",uninterested"
                    "$id:q=$queue/$targetQueue,bps=$payloadBps$q$snub$choked$uninterested"
                }
            }
            22 -> {
                return (p1 as PieceDeadline).piece
            }
            23 -> {
                return true
            }
            24 -> {
                return (p1 as Byte).let { String.format("%02x", it) }
            }
            25 -> {
                // Supplies the zero default that ResumeFileStore.getCachedSize stores for a
                // receipt seen for the first time.
                return 0L
            }
            else -> {
                return (p1 as TrackerSnapshot).run {
                    // Everything from the first '?' onward is replaced by a placeholder, so query
                    // parameters never reach the log; a URL without '?' is kept whole, and an
                    // empty message prints as "-".
                    val queryStart = url.indexOf('?')
                    val safe = if (queryStart >= 0) url.substring(0, queryStart) + "?<скрыто>" else url
                    "$safe working=$working fails=$fails updating=$updating msg=${message.ifEmpty { "-" }}"
                }
            }
        }
        // The logging, shutdown and empty kinds end here and return Unit.
        return Unit
    }
}
