/*
 * What one PieceScheduler.fillRound did for the next episode: how many pieces it put on Low, why
 * the round went as it did (loan, evicted, a refusal reason or eligible), the byte position the
 * fill reaches less one piece, and the pieces it holds eagerly while still filling.
 */
package org.tordelor.torrent.libtorrent

data class FillRoundReport(
    val droppedPieces: Int,
    val trigger: String,
    val window: Long,
    val eager: Set<Int>,
)
