/*
 * Plans what a seek gives back: TorrentSession.seekTo hands it the pieces it had requested for
 * the old position, the protected set and the finished check, and submits the answer as the
 * "seekRestore" region task before the position moves.
 */
package plan

import app.cache3.PiecePriorityChange

interface RestorePlanner {
    fun restorePieces(
        requested: Set<Int>,
        protectedPieces: Set<Int>,
        isFinished: (Int) -> Boolean,
    ): List<PiecePriorityChange>
}
