/*
 * Background priorities of a file for a download region (TorrentSession's background download):
 * every piece of the file that is not protected gets Default inside the region and Ignore outside
 * it; protected pieces keep what they have.
 */
package priorities

import app.cache3.BucketKind
import app.cache3.FileLayout
import app.cache3.PiecePriorityChange
import app.cache3.PieceRange

fun regionPriorities(layout: FileLayout, region: PieceRange, protectedPieces: Set<Int>): List<PiecePriorityChange> =
    (layout.firstPieceIndex()..layout.lastPieceIndex())
        .filter { it !in protectedPieces }
        .map { PiecePriorityChange(it, if (it in region.first..region.last) BucketKind.Default else BucketKind.Ignore) }
