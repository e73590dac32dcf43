/*
 * Races a primary track probe against a demand signal, an optional watchdog tick and an optional
 * stall watch, and returns the outcome of whichever finishes first. Both child jobs are cancelled
 * afterwards so the scope can return.
 */
package app.preparation

import app.torrent2.PieceBitmaps
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.selects.select

internal suspend fun probeTracksCoroutine(
    untilOffset: Long?,
    primaryOffset: Long,
    primaryRequest: PieceBitmaps,
    primarySource: Deferred<*>,
    secondarySource: TorrentSourceSelector,
    secondaryRequest: () -> Unit,
    demandSignal: Deferred<*>,
    watchdogTick: Deferred<*>?,
): ProbeOutcome = coroutineScope {
    val primaryJob = async { primaryRequest.awaitTracks(primaryOffset, primarySource) }
    // The stall watch only runs when a limit was given.
    val secondaryJob = untilOffset?.let { limit ->
        async { secondarySource.watchStall(secondaryRequest, limit) }
    }
    try {
        // Whichever source completes first decides the outcome.
        select<ProbeOutcome> {
            // When several clauses are ready at once, select prefers the earlier one, so a
            // finished primary probe wins over cancellation.
            primaryJob.onAwait { it }
            demandSignal.onAwait { ProbeOutcome.Cancelled }
            watchdogTick?.onAwait { ProbeOutcome.TimedOut }
            secondaryJob?.onAwait { ProbeOutcome.Stalled }
        }
    } finally {
        // Without these cancels, coroutineScope would wait for the losing jobs before returning.
        primaryJob.cancel()
        secondaryJob?.cancel()
    }
}
