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
)
