/*
 * The piece window's controller for one stream: the memory-pressure settings its budget comes
 * from and the first piece of the window it last laid out. BlockRequestFunction takes the free
 * cache bytes from the budget (cap minus permanent headroom) and gates the read-ahead with
 * rateGated; PieceRequestFunction reads firstPiece on every call, so a moved window shows up in
 * the next plan.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PressureParams

class PieceWindowController(
    val budget: PressureParams,
) {
    /** First piece of the window last laid out; 0 before the first one. */
    @JvmField
    @Volatile
    var firstPiece: Int = 0

    /**
     * The read-ahead the planner may use: [aheadBytes] within the [budgetBytes] the stream was
     * given and, when a rate [limit] is set, within it too. For example, 8 MiB ahead with a 6 MiB
     * budget and a 4 MiB limit gives 4 MiB; never negative.
     */
    fun rateGated(budgetBytes: Long, aheadBytes: Long, limit: Long?): Long {
        val gated = minOf(budgetBytes, aheadBytes)
        return (if (limit != null) minOf(gated, limit) else gated).coerceAtLeast(0L)
    }
}
