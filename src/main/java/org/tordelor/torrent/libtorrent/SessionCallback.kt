/*
 * Dispatches many TorrentSession4 callbacks through one Function1, choosing the behaviour by
 * caseIndex, so the argument and result types depend on the case. The cases cover engine and read
 * diagnostics, piece predicates (banned, missing, wanted, protected, planned), priority and
 * deadline actions, and counter updates. Each case casts p1 to the type it expects, so passing the
 * wrong type throws ClassCastException. Logging and action cases return Unit, and predicates
 * return Boolean.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.CancellationException
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import nb.LogLevel
import org.tordelor.common.platform.Platform
import org.libtorrent4j.swig.torrent_handle
import app.cache3.PieceDeadline
import app.torrent2.OwnerPurpose

class SessionCallback(
    private val session: TorrentSession,
    private val caseIndex: Int,
) : Function1<Any?, Any?> {
    /**
     * The form without an argument: TorrentSession.detach's notice (case 11) when it is not
     * silent. The detached session reports itself inactive, as the engine's state callback does.
     */
    fun invoke(): Any? {
        session.onStateChanged(false)
        return Unit
    }

    override fun invoke(p1: Any?): Any? {
        when (caseIndex) {
            // Calls alertSink with "engine" only on completion without a throwable; a failure is
            // ignored here.
            0 -> {
                val t = p1 as Throwable?
                if (t == null) {
                    session.confirmFilePriorities("engine")
                }
                return Unit
            }
            // A banned piece is reported only until completion marks it complete.
            1 -> {
                val deadline = p1 as PieceDeadline
                return session.bannedPeers.contains(deadline.piece) && !session.completion.isFinished(deadline.piece)
            }
            2 -> {
                val piece = p1 as Int
                // Forwards to setPiecePriority with the flag fixed to true and returns its result.
                return session.setPiecePriority(piece, true)
            }
            3 -> {
                val detail = p1 as String
                Platform.current().log(LogLevel.Info, "TorrentSession", "Resume read: owner=" + session.pieceCount + " " + detail + " infoHash=" + session.infoHash, null)
                return Unit
            }
            4 -> {
                val intValue = p1 as Int
                return session.pieceStates.check(intValue)
            }
            // Any exception from the native handle, including a failed cast of handle.raw, is
            // returned as false instead of being propagated.
            5 -> {
                val piece = p1 as Int
                return runCatching {
                    (session.handle.swig() as torrent_handle).have_piece(piece)
                }.getOrDefault(false)
            }
            6 -> {
                val piece = p1 as Int
                Platform.current().log(LogLevel.Info, "TorrentSession", "Late flushed dropped: piece=" + piece + " infoHash=" + session.infoHash, null)
                return Unit
            }
            // True if the piece equals activeRequests, is in currentPlan, is protected or wanted
            // while cacheSettings is set, or is accepted by onRetry. The checks short-circuit left
            // to right, so onRetry runs only when every earlier check fails.
            7 -> {
                val integer = p1 as Int
                val intValue = integer.toInt()
                val activeRequests = session.waitingPiece
                return intValue == activeRequests ||
                    session.currentPlan?.contains(intValue) == true ||
                    (session.cacheSettings != null && (session.protectedPieces.contains(integer) || session.isPieceWanted2(intValue))) ||
                    session.onRetry.invoke(integer) as Boolean
            }
            // Increments flushCount with a compare-and-set retry loop, so concurrent increments
            // are not lost, and then signals controlGate. The Int argument is only cast and is
            // otherwise unused.
            8 -> {
                p1 as Int
                val flushCount = session.flushCount
                while (true) {
                    val value = flushCount.value
                    if (flushCount.compareAndSet(value, value + 1L)) break
                }
                session.controlGate.wakeWaiters()
                return Unit
            }
            9 -> {
                val detail = p1 as String
                Platform.current().log(LogLevel.Info, "TorrentSession", detail + " infoHash=" + session.infoHash, null)
                return Unit
            }
            10 -> {
                val detail = p1 as String
                Platform.current().log(LogLevel.Info, "TorrentSession", detail + " infoHash=" + session.infoHash, null)
                return Unit
            }
            11 -> {
                val idx = p1 as Int
                val owner = session
                // Runs asynchronously in the session scope, and ownership is checked when the
                // coroutine runs, not when the callback is invoked. While the session is live it
                // trims the block selector for the seek, sets HEAD_GUARD_DEADLINE_MS as the piece
                // deadline and bumps the last interaction, dropping any Exception.
                owner.scope.launch {
                    if (owner.ownership is ControlOwnership.OWNERSHIP_LIVE) {
                        try {
                            owner.blockSelector.trimForSeek(idx, owner.config.seekTrimFromBlock, Platform.current().currentTimeMillis())
                            (owner.handle.swig() as torrent_handle).set_piece_deadline(idx, TorrentSession.HEAD_GUARD_DEADLINE_MS)
                            owner.bumpLastInteraction()
                        } catch (_: Exception) {
                            // ignored
                        }
                    }
                }
                return Unit
            }
            12 -> {
                val bit = p1 as Int
                // Same check as case 4.
                return session.pieceStates.check(bit)
            }
            13 -> {
                // Cancellation and normal completion stay silent; only other throwables are
                // logged, as warnings.
                val result = p1 as Throwable?
                if (result != null && result !is CancellationException) {
                    Platform.current().log(LogLevel.Warn, "TorrentSession", "Head resolution aborted: infoHash=" + session.infoHash, result)
                }
                return Unit
            }
            14 -> {
                val ev = p1 as Wait
                val sel = session.blockSelector
                val piece = ev.piece
                val died = ev.outcome == WaitOutcome.TimedOut
                val lock = sel.lock
                // timedOutPiece is written under the selector's lock. It becomes the piece on a
                // timeout and is cleared for any other outcome.
                lock.lock()
                try {
                    sel.timedOutPiece = if (died) piece else null
                } finally {
                    lock.unlock()
                }
                val threshold = session.config.readStallThresholdMs
                // A wait is logged when it lasted at least 500 ms, when its window reaches the
                // threshold converted from ms to µs, or when it timed out. For example, a
                // threshold of 200 means a windowUs of 200000 or more.
                val shown = ev.waitedMs >= 500L || ev.windowUs >= threshold * 1_000L
                val detail = if (!shown && ev.outcome != WaitOutcome.TimedOut) null else
                    "Read waited: piece=" + piece + " waitedMs=" + ev.waitedMs + " outcome=" + ev.outcome +
                        " cutByUs=" + (if (ev.cutByUs) "yes" else "unknown") +
                        " windowUs=" + ev.windowUs
                if (detail != null) {
                    Platform.current().log(LogLevel.Info, "TorrentSession", detail + " infoHash=" + session.infoHash, null)
                }
                return Unit
            }
            // Only in playback mode, it logs the admission window summary when entries exist, and
            // it advances the disk status buckets before sampling unless epochNs is negative. Both
            // steps swallow their failures, so the backup flush, which runs in every mode, is
            // always reached.
            15 -> {
                val cause = p1 as Throwable?
                if (session.mode == OwnerPurpose.Playback) {
                    try {
                        val window = session.admissionWindow
                        val now = Platform.current().currentTimeMillis()
                        val line = if (window.entries.isEmpty()) null else window.coreSummary(now)
                        if (line != null) {
                            Platform.current().log(LogLevel.Info, "TorrentSession", line + " infoHash=" + session.infoHash, null)
                        }
                    } catch (_: Throwable) {
                        // diagnostics are advisory
                    }
                }
                if (session.mode == OwnerPurpose.Playback) {
                    try {
                        val status = session.diskStatus
                        val nanoTime = System.nanoTime()
                        if (status.epochNs >= 0L) {
                            // Dividing nanoTime by 100_000_000 counts 100 ms buckets; for example,
                            // 1_250_000_000 ns gives bucket 12.
                            status.advanceBuckets(nanoTime / 100_000_000L)
                            status.sample(nanoTime)
                        }
                    } catch (_: Throwable) {
                        // advisory
                    }
                }
                session.backupStore.flush()
                return Unit
            }
            // Only in playback mode, each stall is numbered from bytesRead and reports its start
            // relative to bytesOut in ms and its phases in µs. The source is "-" when no bytes
            // were read, "pool" when none came from the file, "file" when file bytes cover them
            // all, and otherwise "mixed".
            16 -> {
                val ev = p1 as Stall
                if (session.mode == OwnerPurpose.Playback) {
                    try {
                        val seq = session.bytesRead.incrementAndGet()
                        val msg = "Read stall: infoHash=" + session.infoHash + " " +
                            "seq=" + seq + " piece=" + ev.piece +
                            " startSinceStartMs=" + ((ev.startNs - session.createdAtNanos) / 1_000_000L) +
                            " windowUs=" + (ev.windowNs / 1_000L) +
                            " lockWaitUs=" + (ev.lockWaitNs / 1_000L) +
                            " ioUs=" + (ev.ioNs / 1_000L) +
                            " totalUs=" + ((ev.windowNs + ev.lockWaitNs + ev.ioNs) / 1_000L) +
                            " source=" + (if (ev.bytes <= 0) "-" else if (ev.fileBytes == 0) "pool" else if (ev.fileBytes >= ev.bytes) "file" else "mixed") +
                            " " + session.describePlayerBuffer(ev.startNs)
                        Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
                    } catch (_: Throwable) {
                        // advisory
                    }
                }
                return Unit
            }
            // Logs a slow-read episode in every mode, numbered from bytesWritten, with durations
            // in ms and sums in µs. For example, a durationNs of 2_500_000 prints durationMs=2.
            17 -> {
                val episode = p1 as SlowEpisode
                val startNs = episode.startNs
                try {
                    val seq = session.slowReadSeq.incrementAndGet()
                    val msg = "Read slow: infoHash=" + session.infoHash + " " +
                        "seq=" + seq + " startSinceStartMs=" + ((startNs - session.createdAtNanos) / 1_000_000L) +
                        " durationMs=" + (episode.durationNs / 1_000_000L) +
                        " reads=" + episode.reads +
                        " bytes=" + episode.bytes +
                        " sumUs=" + (episode.sumNs / 1_000L) +
                        " lockWaitSumUs=" + (episode.lockWaitSumNs / 1_000L) +
                        " fileBytes=" + episode.fileBytes +
                        " " + session.describePlayerBuffer(startNs)
                    Platform.current().log(LogLevel.Info, "TorrentSession", msg, null)
                } catch (_: Throwable) {
                    // advisory
                }
                return Unit
            }
            18 -> {
                val piece = p1 as Int
                // True when cacheTarget's bitfield does not have the piece set.
                return !session.cacheTarget.bitfield.get(piece)
            }
            19 -> {
                val integer = p1 as Int
                val intValue = integer.toInt()
                val ahead = session.aheadConfig
                val guarded = session.protectedPieces
                val range = ahead.range
                // True for protected pieces, or for any piece from readPiece to wEnd inclusive;
                // with no range, only protection counts.
                return guarded.contains(integer) || (range != null && range.start <= intValue && intValue <= range.end)
            }
            20 -> {
                val intValue = p1 as Int
                val plan = session.currentPlan
                return plan != null && plan.contains(intValue)
            }
            else -> {
                // Any case index above 20 lands here: it decrements retryCount and ignores the
                // throwable.
                val cause = p1 as Throwable?
                session.retryCount.decrementAndGet()
                return Unit
            }
        }
    }
}

/**
 * Lets a case that takes a Throwable? (13, 15 and the decrementing default) serve as a job's
 * completion handler: the callback's result is dropped.
 */
fun Job.invokeOnCompletion(handler: SessionCallback): DisposableHandle =
    invokeOnCompletion { cause: Throwable? -> handler.invoke(cause) }

/**
 * Deadline (ms) the seek callback gives the piece at the new read position, the head guard: as
 * soon as a near piece of the read head (TorrentEngineConfig.nearDeadlineMs).
 */
internal val TorrentSession.Companion.HEAD_GUARD_DEADLINE_MS: Int get() = 500

