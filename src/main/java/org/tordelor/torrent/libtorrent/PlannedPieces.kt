/*
 * A piece window's plan for the active stream (PieceWindow.plan): the stream, the pieces to
 * request next in order, whether they are urgent, and when the plan was made.
 */
package org.tordelor.torrent.libtorrent

import streaming.StreamKey

data class PlannedPieces(
    val key: StreamKey,
    val pieces: List<Int>,
    val urgent: Boolean,
    val madeAtNanos: Long,
) : PlanResult
