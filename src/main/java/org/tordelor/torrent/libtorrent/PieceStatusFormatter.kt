/*
 * Helpers producing planning and status closures. planAtOffset returns a function that plans with
 * a fixed budget over the owner's span at a given offset. stateReport returns a function that
 * formats one cache entry and slice into a single line. Its byte count defaults to 0 when the
 * entry's key has no usage, and the release fields are listed only when a release state exists.
 */
package org.tordelor.torrent.libtorrent

import app.cache2.Bytes
import app.cache2.SessionView as CacheEntry
import release.CacheSlice
import app.cache2.BudgetWatch
import app.cache3.BufferPlan

/** Plans the window for a byte offset of [usage]. */
fun planAtOffset(
    planner: PieceRequestFunction,
    budget: Long,
    usage: PieceSelector,
): (Long) -> BufferPlan = { offset ->
    planner.invoke(budget, usage.select(offset)) as BufferPlan
}

/** One status line for a cache entry and its slice, with the release state if any. */
fun stateReport(
    formatter: BudgetWatch.Companion,
    usage: Bytes,
    nowMs: Long,
): (Pair<CacheEntry, CacheSlice>) -> String = { (entry, slice) ->
    val bytes = usage.byTorrent[entry.key] ?: 0L
    val marks = "${formatter.sessionLabel(entry)} ${entry.purpose}${if (entry.closed) " closed" else ""} [${slice.label}]"
    val state = entry.release
    val mode =
        if (state == null) {
            "$marks (bytes=$bytes, no release state)"
        } else {
            // The brake flag prints as on or off; slice age is nowMs minus the slice start, so
            // 12,000 and 9,500 give 2500ms.
            val relief = if (state.brakeEngaged) "on" else "off"
            "$marks (bytes=$bytes; slice age=${nowMs - state.atMs}ms " +
                "${state.windowState}" +
                " physical=${state.physical}" +
                " window=${state.limit}" +
                " sliceBudget=${state.measured}" +
                " pending=${state.pending}" +
                " shortfall=${state.shortfall}" +
                " otherFiles=${state.otherFiles}" +
                " brake=$relief)"
        }
    mode
}
