/*
 * Fetches the pieces of a range that the controller does not yet have, limited by the free space
 * it reports. completeAll picks the missing pieces and sizes the first portion to the free bytes.
 * writePieces then raises priorities eight pieces at a time over a baseline copy of the handle's
 * priorities, and awaitProgress polls until each batch lands or the watchdog stops it.
 * Cancellation is shared through state: its reason is checked under state.lock before priorities
 * are written, and state.finish always ends the run. Every exit produces a DownloadResult through
 * buildResult.
 */
package org.tordelor.torrent.libtorrent

import app.background.StatusSnapshot
import org.libtorrent4j.TorrentHandle
import app.cache3.ProgressVerdict
import app.cache3.PieceRange
import app.cache3.ProgressWatchdog
import kotlinx.coroutines.delay
import org.libtorrent4j.swig.torrent_handle

/**
 * Downloads the missing pieces of [range] in small batches through the session, within the
 * space the controller reports as free, and describes how the run ended as a [DownloadResult].
 */
internal class PieceDownloader(
    private val controller: PieceController,
    private val state: DownloadState,
    private val range: PieceRange,
    private val fallbackRange: PieceRange,
    private val pieceSet: LinkedHashSet<Int>,
    private val pieceBytes: Long,
    private val clock: () -> Long,
) {
    /**
     * PRIO_SKIP and PRIO_FULL are libtorrent's "do not download" and top piece priorities.
     * WINDOW_PIECES is the batch size, and POLL_MS is the wait between checks.
     */
    companion object {
        private const val PRIO_SKIP = 0
        private const val PRIO_FULL = 7
        private const val WINDOW_PIECES = 8
        private const val POLL_MS = 500L
    }

    /** Poll until every piece of [pieces] is present (`null`), the watchdog gives up
     *  ("deadline", "network" or "no-progress"), or the run is cancelled (its reason). */
    suspend fun awaitProgress(pieces: List<Int>, watchdog: ProgressWatchdog): String? {
        // The watched range never changes for this run; collect it once rather than on every poll.
        val set = range.iterate().toSet()
        while (state.reason == null) {
            if (pieces.all { controller.hasPiece(it) }) return null
            var missingBytes = 0L
            for (p in set) if (controller.hasPiece(p)) missingBytes += (controller.context.handle.torrentFile().pieceSize(p) + 16383) / 16384
            // The total combines the partial bytes reported by the session with the count from the
            // loop above. The watchdog judges the run from this total and the current time.
            val total = TorrentSession.sumPartialBytes(controller.context, set) + missingBytes
            val now = clock()
            when (watchdog.observe(now, total)) {
                ProgressVerdict.Continue -> {}
                ProgressVerdict.NoProgress -> {
                    // Refresh the cached status (at most every 500 ms) so the reason reflects the
                    // current peers: a no-peer stall is `network`, a peer stall is `no-progress`.
                    val restored = controller.context.handle
                    // libtorrent4j's status() keeps that 500 ms cache and times it by the wall clock,
                    // not the injected clock, so a test clock does not affect status refreshes.
                    return if (restored.status().numPeers() == 0) "network" else "no-progress"
                }
                ProgressVerdict.Deadline -> return "deadline"
            }
            delay(POLL_MS)
        }
        return state.reason
    }

    /**
     * Downloads [downloadPieces] in batches of [WINDOW_PIECES] by raising their priority, waits
     * for each batch, re-reads the free space before the next one, and reports how the run ended.
     * A cancellation recorded in [state] stops it.
     */
    suspend fun writePieces(allPieces: List<Int>, downloadPieces: List<Int>): DownloadResult {
        // Baseline: the piece priorities currently set on the handle.
        val raw = controller.context.handle.swig().get_piece_priorities_ex()
        // The native vector is copied into an IntArray and then freed, so only the copy is used
        // after this point.
        val priorities = IntArray(raw.size) { raw.get(it).toInt() }
        raw.delete()
        // Register the baseline and its writer unless the run has already been cancelled.
        val registered = synchronized(state.lock) {
            if (state.reason != null) return@synchronized false
            state.priorities = priorities
            state.writer = controller::prioritizePieces
            true
        }
        // A run cancelled before registration returns at once with nothing downloaded.
        if (!registered) return buildResult("cancelled", state.reason ?: "-", allPieces, downloadPieces.size, 0, 0L)

        controller.context.persistPoolPieces(pieceSet + downloadPieces)

        val start = clock()
        val watchdog = ProgressWatchdog(start)
        var success = 0
        var lastReason: String? = null
        var pendingDownloads = downloadPieces
        try {
            while (pendingDownloads.isNotEmpty() && lastReason == null) {
                // Start from the baseline, skip the whole fallback range and raise only this batch.
                val chunk = pendingDownloads.take(WINDOW_PIECES)
                val next = priorities.copyOf()
                // The batch is written after the fallback range is skipped, so a batch piece
                // inside that range still gets PRIO_FULL.
                for (p in fallbackRange.first..fallbackRange.last) next[p] = PRIO_SKIP
                for (p in chunk) next[p] = PRIO_FULL
                // The reason is checked and the priorities are written under the same lock. Once a
                // cancel has set the reason, no new batch priorities are written.
                val launched = synchronized(state.lock) {
                    if (state.reason != null) false else { controller.prioritizePieces(next); true }
                }
                if (!launched) break
                lastReason = awaitProgress(chunk, watchdog)
                val completed = chunk.filter { controller.hasPiece(it) }
                // Completed pieces count as successes only when flush returns true.
                if (completed.isNotEmpty() && controller.completeIfDone()) success += completed.size
                val remaining = pendingDownloads.filter { !controller.hasPiece(it) }
                if (lastReason == null && remaining.isNotEmpty()) {
                    val freeBytes = controller.cachedBytes(pieceBytes * success)
                    // Progress time is moved up to now, so time spent checking free space is not
                    // counted as a stall.
                    watchdog.bestProgressMs = maxOf(watchdog.bestProgressMs, clock())
                    // The next portion is the free bytes divided by the piece size, clamped to
                    // 0..remaining. For example, 5 MiB free with 2 MiB pieces gives 2 pieces. With
                    // no room left, the loop stops with "space".
                    pendingDownloads = remaining.take((freeBytes / pieceBytes).coerceIn(0, remaining.size.toLong()).toInt())
                    if (pendingDownloads.isEmpty()) lastReason = "space"
                } else {
                    // When the watchdog gave a reason or nothing remains, the loop condition ends
                    // the run.
                    pendingDownloads = remaining
                }
            }
        } finally {
            // Always hand the state back, also when the download fails.
            state.finish(FinishAction(controller))
        }
        val elapsedMs = clock() - start
        // "finished" is not a cancellation.
        val cancelCause = state.reason?.takeIf { it != "finished" }
        if (cancelCause != null) {
            // If a cancel arrives after every piece of the range is present, the result is still
            // "full".
            val reason = if (range.iterate().all { controller.hasPiece(it) }) "full" else "cancelled"
            return buildResult(reason, if (reason == "full") "-" else cancelCause, allPieces, downloadPieces.size, success, elapsedMs)
        }
        // A "full" result here requires that this run covered every missing piece, not just a
        // portion of them.
        if (downloadPieces.size == allPieces.size && range.iterate().all { controller.hasPiece(it) } && controller.completeIfDone()) {
            return buildResult("full", "-", allPieces, downloadPieces.size, success, elapsedMs)
        }
        lastReason?.let { return buildResult("partial", it, allPieces, downloadPieces.size, success, elapsedMs) }
        // The run ended without a watchdog reason yet is incomplete. The stop reason is "space" if
        // only a portion was attempted, and "write-error" otherwise.
        val stopReason = if (downloadPieces.size < allPieces.size) "space" else "write-error"
        return buildResult("partial", stopReason, allPieces, downloadPieces.size, success, elapsedMs)
    }

    fun buildResult(reason: String, stopReason: String, allPieces: List<Int>, downloaded: Int, success: Int, elapsedMs: Long): DownloadResult {
        val total = allPieces.size
        // have counts only the present pieces at the start of the range. With 0 and 1 present, 2
        // missing and 3 present, it is 2.
        val have = range.iterate().takeWhile(controller::hasPiece).count()
        return DownloadResult(reason, stopReason, total, downloaded, success, have, elapsedMs)
    }

    /**
     * Downloads the missing pieces of the range, as many as the free space allows. Returns a
     * cancelled result without downloading when the run was already cancelled.
     */
    suspend fun completeAll(): DownloadResult {
        // allPieces holds only the pieces still missing, so an empty list means the range is
        // already complete.
        val allPieces = range.iterate().filterNot(controller::hasPiece).toList()
        if (allPieces.isEmpty()) return buildResult("full", "-", allPieces, 0, 0, 0L)
        try {
            state.reason?.let { return buildResult("cancelled", it, allPieces, 0, 0, 0L) }
            // The full byte need is requested, and the portion below is capped by what awaitBytes
            // returns. For example, 3 pieces of 2 MiB with 4 MiB returned gives 2 pieces.
            val freeBytes = controller(allPieces.size * pieceBytes)
            val downloadPortionPieces = allPieces.take((freeBytes / pieceBytes).coerceIn(0, allPieces.size.toLong()).toInt())
            // With no room for even one piece, the result is partial with "space", before any
            // priority is changed.
            if (downloadPortionPieces.isEmpty()) return buildResult("partial", "space", allPieces, 0, 0, 0L)
            return writePieces(allPieces, downloadPortionPieces)
        } finally {
            // Drop this run's entry from the cache manager.
            controller.resumeState?.let { controller.context.cacheManager.entries.remove(it) }
        }
    }
}
