/*
 * Fills the missing pieces of one piece range for a resume task and reports the outcome as
 * FillDiagnostics. run finds the pieces the task lacks and stops early on a close reason or the
 * deadline. It then keeps only as many pieces as the admitted bytes hold in whole blocks and hands
 * them to writeReadyPieces. That method feeds them in batches of eight to awaitStopReason, which
 * polls every 500 ms until the batch is wanted, the task closes or the ProgressWatchdog stops it.
 * Cleanup runs in finally blocks on every path, and buildResult recounts held pieces at the end.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import app.cache3.PieceRange
import app.cache3.ProgressWatchdog
import app.cache3.ProgressVerdict

/**
 * clock gives the current time in milliseconds for the deadline check and the watchdog;
 * deadlineOverride, when set, replaces the writer's start time.
 */
internal class PieceWriter(
    val context: TorrentResumeTask,
    val target: PieceRange,
    val blockSize: Long,
    val deadlineOverride: Long?,
    val clock: () -> Long,
) {
    suspend fun run(): FillDiagnostics {
        val targetPieces = target.iterate()
        val desiredMissing = targetPieces.filter { piece ->
            !context.session.hasPiece(piece)
        }.toList()

        // A close reason is checked before any session work, so a closed task returns at once with
        // zero counts and skips both cleanup blocks.
        context.getCloseReason()?.let { reason ->
            return buildResult(
                status = "cancelled",
                stopReason = reason,
                targetPieces = desiredMissing,
                writablePieceCount = 0,
                writtenPieces = 0,
                netMs = 0,
            )
        }

        return if (desiredMissing.isNotEmpty()) {
            val writerStartMs = deadlineOverride ?: clock().toLong()
            // An override 90 000 ms or more before now stops the writer before it asks for space.
            if (clock().toLong() - writerStartMs >= NET_DEADLINE_MS) {
                buildResult(
                    status = "partial",
                    stopReason = "deadline",
                    targetPieces = desiredMissing,
                    writablePieceCount = 0,
                    writtenPieces = 0,
                    netMs = 0,
                )
            } else {
                try {
                    // Asks for room for every missing piece; for example, 5 pieces of 16 384 bytes
                    // request 81 920 bytes.
                    val admittedBytes = context.fetchResumeRecord(desiredMissing.size * blockSize)
                    // Only whole blocks count: 40 000 admitted bytes with blockSize 16 384 give 2
                    // pieces; negative values clamp to 0 and excess clamps to the missing count.
                    val writablePieceCount = (admittedBytes / blockSize).coerceIn(0L, desiredMissing.size.toLong()).toInt()
                    val writablePieces = desiredMissing.take(writablePieceCount)
                    if (writablePieces.isEmpty()) {
                        buildResult(
                            status = "partial",
                            stopReason = "space",
                            targetPieces = desiredMissing,
                            writablePieceCount = 0,
                            writtenPieces = 0,
                            netMs = 0,
                        )
                    } else {
                        writeReadyPieces(
                            desiredPieces = desiredMissing,
                            writablePieces = writablePieces,
                            startMs = writerStartMs,
                        )
                    }
                } finally {
                    // Runs on every branch, including when fetchResumeRecord or the writer throws,
                    // so the resume data always leaves the session's pending requests.
                    releaseResume()
                }
            }
        } else {
            val complete = try {
                // The && chain stops at the first false, so tryRemoveTarget runs only after
                // applying and finishing succeed.
                context.applyPieces(emptyList()) && context.finishIfDone() && context.tryRemoveTarget()
            } finally {
                context.abortSession()
            }
            val closeReason = context.getCloseReason()
            when {
                complete -> buildResult("full", "-", desiredMissing, 0, 0, 0)
                closeReason != null ->
                    buildResult("cancelled", closeReason, desiredMissing, 0, 0, 0)
                else -> buildResult("partial", "write-error", desiredMissing, 0, 0, 0)
            }
        }
    }

    suspend fun writeReadyPieces(
        desiredPieces: List<Int>,
        writablePieces: List<Int>,
        startMs: Long,
    ): FillDiagnostics {
        val session = context.session
        session.fillStartedAt = context.target to startMs

        val netStartMs = clock().toLong()
        val watchdog = ProgressWatchdog(startMs)
        // Best progress starts at whichever is later, the writer start or the network start.
        watchdog.bestProgressMs = maxOf(startMs, netStartMs)
        var writtenPieces = 0
        var pending = writablePieces
        var stopReason: String? = null
        try {
            while (pending.isNotEmpty() && stopReason == null) {
                val readyBatch = pending.take(8)
                stopReason = awaitStopReason(readyBatch, watchdog)
                val completedBatch = readyBatch.filter { piece -> session.hasPiece(piece) }
                // Pieces count as written only if applying and finishing succeed; a false result
                // leaves writtenPieces unchanged.
                if (completedBatch.isNotEmpty() && context.applyPieces(emptyList()) && context.finishIfDone()) {
                    writtenPieces += completedBatch.size
                }
                if (stopReason != null) {
                    pending = emptyList()
                    continue
                }

                // Pieces beyond the batch stay pending; once every pending piece is wanted, the
                // loop ends with no stop reason.
                val unwritten = pending.filterNot { piece -> session.hasPiece(piece) }
                if (unwritten.isEmpty()) {
                    pending = emptyList()
                    continue
                }

                // Bytes already written, for example 3 pieces of 16 384 bytes give 49 152, passed
                // when refreshing the allowance.
                val currentRequired = writtenPieces *
                    blockSize
                val admittedBytes = context.getResumeOffset(currentRequired)
                // maxOf keeps the watchdog's best-progress time from moving backwards.
                watchdog.bestProgressMs = maxOf(watchdog.bestProgressMs, clock().toLong())
                val writablePieceCount = (admittedBytes / blockSize)
                    .coerceIn(0L, unwritten.size.toLong())
                    .toInt()
                pending = unwritten.take(writablePieceCount)
                // When the refreshed allowance covers no whole block, the writer stops with
                // "space".
                if (pending.isEmpty()) {
                    stopReason = "space"
                }
            }

            val netMs = clock().toLong() - netStartMs
            // Full only when no piece was cut for space, every piece in the range is wanted, and
            // applying, finishing and removing all succeed in that order.
            val complete = desiredPieces.size == writablePieces.size &&
                target.iterate().all { piece -> session.hasPiece(piece) } &&
                context.applyPieces(emptyList()) &&
                context.finishIfDone() &&
                context.tryRemoveTarget()
            val sessionCloseReason = context.getCloseReason()
            // Precedence: full, then the task's close reason, then the loop's stop reason, then a
            // space shortfall from the first admission, else write-error.
            return when {
                complete -> buildResult("full", "-", desiredPieces, writablePieces.size, writtenPieces, netMs)
                sessionCloseReason != null -> buildResult(
                    "cancelled",
                    sessionCloseReason,
                    desiredPieces,
                    writablePieces.size,
                    writtenPieces,
                    netMs,
                )
                stopReason != null -> buildResult(
                    "partial",
                    stopReason,
                    desiredPieces,
                    writablePieces.size,
                    writtenPieces,
                    netMs,
                )
                writablePieces.size < desiredPieces.size -> buildResult(
                    "partial",
                    "space",
                    desiredPieces,
                    writablePieces.size,
                    writtenPieces,
                    netMs,
                )
                else -> buildResult(
                    "partial",
                    "write-error",
                    desiredPieces,
                    writablePieces.size,
                    writtenPieces,
                    netMs,
                )
            }
        } finally {
            // Runs on every exit from the loop, including exceptions and coroutine cancellation.
            context.abortSession()
        }
    }

    fun buildResult(
        status: String,
        stopReason: String,
        targetPieces: List<Int>,
        writablePieceCount: Int,
        writtenPieces: Int,
        netMs: Long,
    ): FillDiagnostics {
        val targetPieceCount = targetPieces.size
        // Counts pieces held now, after any writing, while targetPieceCount is the missing list
        // taken earlier.
        val currentPieceCount = target.iterate().count(context.session::hasPiece)
        return FillDiagnostics(
            fillKind = status,
            reason = stopReason,
            missing = targetPieceCount,
            effective = writablePieceCount,
            newPieces = writtenPieces,
            prefixPieces = currentPieceCount,
            netMs = netMs,
        )
    }

    /**
     * Returns null once every piece in the batch is wanted, otherwise the reason polling stopped.
     */
    suspend fun awaitStopReason(
        readyBatch: List<Int>,
        progress: ProgressWatchdog,
    ): String? {
        val session = context.session
        val targetPieces = target.iterate().toSet()
        while (true) {
            context.getCloseReason()?.let { return it }
            // A failed apply reports the task's close reason if it has one, else "cancelled".
            if (!context.applyPieces(readyBatch)) return context.getCloseReason() ?: "cancelled"
            if (readyBatch.isEmpty() || readyBatch.all(session::hasPiece)) return null

            // Pieces already present count as whole 16 KiB blocks, plus partially downloaded bytes.
            val progressBytes = targetPieces.sumOf { piece ->
                if (!session.hasPiece(piece)) 0L else (session.pieceLayout.pieceLengthBytes.toLong() + 0x3fff) / 0x4000
            } + TorrentSession.sumPartialBytes(session, targetPieces)
            // Progress bytes cover the whole range, not only the batch.
            when (progress.observe(clock().toLong(), progressBytes)) {
                ProgressVerdict.Continue ->
                    delay(500)
                ProgressVerdict.NoProgress -> {
                    // A stall with no peers reports "network", otherwise "no-progress".
                    val reason = if (session.status.value.numPeers == 0) "network" else "no-progress"
                    return pauseThenReason(reason)
                }
                ProgressVerdict.Deadline -> return pauseThenReason("deadline")
            }
        }
    }

    private fun releaseResume() {
        context.resumeData?.let { resume -> context.session.cacheManager.entries.remove(resume) }
    }

    suspend fun pauseThenReason(reason: String): String {
        try {
            pause()
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (_: Exception) {
            // Pausing is best effort; the stop reason is reported either way.
        }
        return reason
    }

    /** Pauses the session's transfers; pauseThenReason calls it when the fill stalls or runs out of time. */
    private fun pause() {
        context.session.pauseTransfers()
    }

    private companion object {
        /**
         * 90 seconds, compared against the gap between now and the writer start time.
         */
        private const val NET_DEADLINE_MS = 90_000L
    }
}
