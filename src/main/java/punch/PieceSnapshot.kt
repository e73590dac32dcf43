/*
 * What PieceManager's punch pass reads from libtorrent in one go and then checks each cached
 * piece against: every piece's priority, whether each piece is had, and the pieces still in the
 * download queue. Plain copies, so the native objects are freed right after the read; a snapshot
 * is reused only for a short while (PieceManager.snapshotValidSpan).
 */
package punch

class PieceSnapshot(
    val priorities: IntArray,
    val have: BooleanArray,
    val queued: HashSet<Int>,
)
