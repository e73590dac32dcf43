/*
 * What one PieceManager.schedulePieces pass did with the pieces it was given: the pieces it
 * forgot, those the engine still holds pending, those busy in the engine, those whose Ignore
 * priority did not take (or that were marked meanwhile), those in use by a reader, and the
 * sticky state that stopped the pass, if any.
 */
package org.tordelor.torrent.libtorrent

data class ForgettingInfo(
    val forgottenPieces: List<Int>,
    val pendingPieces: List<Int>,
    val busyPieces: List<Int>,
    val priorityNotAppliedPieces: List<Int>,
    val inUsePieces: List<Int>,
    val state: CompletionState?,
)
