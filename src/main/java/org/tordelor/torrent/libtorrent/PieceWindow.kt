/*
 * A window of pieces start..end (inclusive) with an optional set of extra pieces outside it: the
 * piece predicate in OneArgLambda counts an index as inside when it lies in the run or is one of
 * the extras.
 */
package org.tordelor.torrent.libtorrent

data class PieceWindow(
    val start: Int,
    val end: Int,
    val extraPieces: Set<Int>? = null,
)
