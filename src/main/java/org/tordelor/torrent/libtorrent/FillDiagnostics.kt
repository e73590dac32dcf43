/*
 * Holds the counts and timing of one fill decision and renders them as a single key=value line.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PieceRange

class FillDiagnostics(
    val fillKind: String,
    reason: String,
    val missing: Int,
    val effective: Int,
    val newPieces: Int,
    val prefixPieces: Int,
    val netMs: Long,
) {
    val reason = reason

    /**
     * The target is passed on each call rather than stored, so one record can be described against
     * different ranges.
     */
    fun describe(target: PieceRange) =
        "fill=$fillKind reason=$reason target=${target.first}..${target.last}" +
            " missing=$missing effective=$effective" +
            " newPieces=$newPieces prefixPieces=$prefixPieces netMs=$netMs"

}
