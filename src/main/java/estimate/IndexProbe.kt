/*
 * Looks for the media index in the finished pieces of a file for TorrentSession.estimateIndex;
 * reports a reason and a missing piece through callbacks. The index sits in the head of the file:
 * the head plan's pieces when the session has one, else the file's first piece. The index can be
 * read once every one of them is finished; the first unfinished piece is the miss.
 */
package estimate

import app.cache3.FileLayout
import app.cache3.PieceRange
import policy.HeadPlan
import policy.IndexEstimate
import policy.IndexReady
import policy.IndexUnavailable
import policy.UnavailableReason

class IndexProbe(
    val layout: FileLayout,
    val allFinished: (Iterable<Int>) -> Boolean,
    val stopped: () -> Boolean,
) {
    fun estimate(head: HeadPlan?, onReason: (String) -> Unit, onMiss: (Int) -> Unit): IndexEstimate {
        val first = layout.firstPieceIndex()
        val range = head?.range ?: PieceRange(first, first)
        for (piece in range.first..range.last) {
            if (stopped()) {
                onReason("session stopped")
                return IndexUnavailable(UnavailableReason.BytesNotReady)
            }
            if (!allFinished(listOf(piece))) {
                onReason("piece $piece not finished")
                onMiss(piece)
                return IndexUnavailable(UnavailableReason.BytesNotReady)
            }
        }
        return IndexReady(range)
    }
}
