/*
 * What the last release pass of a stream session saw and did: the window state, the stream file's
 * physical bytes, the limit, the measured total (null when not exact), bytes still pending release,
 * the shortfall, other files' bytes, when it ran, whether the brake was engaged at its end and
 * whether its batch forgot nothing.
 */
package org.tordelor.torrent.cache

import budget.WindowState

data class ReleaseReport(
    val windowState: WindowState,
    val physical: Long,
    val limit: Long,
    val measured: Long?,
    val pending: Long,
    val shortfall: Long,
    val otherFiles: Long,
    val atMs: Long,
    val brakeEngaged: Boolean,
    val nothingForgotten: Boolean,
) {
    // The report as BudgetWatch reads it when it names why a session holds bytes over budget.

    /** When the pass ran. */
    val reportedAt: Long get() = atMs

    /** The limit the pass held the file to. */
    val budget: Long get() = limit

    /** The bytes the pass measured as the window's; -1 when the measure was not exact. */
    val windowBytes: Long get() = measured ?: -1L

    /** A binding window whose pass forgot nothing, with nothing pending and no shortfall: the cut was refused. */
    val cutRefused: Boolean
        get() = windowState == WindowState.Binding && nothingForgotten && pending == 0L && shortfall == 0L

    /** The bytes the cut could not find behind the window. */
    val cutShortfall: Long get() = shortfall

    /** What packing the other files' bytes would still leave short. */
    val packShortfall: Long get() = (shortfall - otherFiles).coerceAtLeast(0L)

    /** The bytes cut but still pending release. */
    val cutLagBytes: Long get() = pending

    /** Where the release window stood. */
    val zone: WindowState get() = windowState
}
