/*
 * The torrent buffer-window planner, moved out of the merged MediaUtils helpers (whose other
 * functions copy library internals that do not build) with its lines unchanged. computeWindowLayout
 * plans which pieces to keep around the read position and calls retainStart repeatedly;
 * HybridWindowScheduler and PieceRequestFunction plan their windows with it.
 */
package app.content

import app.cache3.BufferPlan
import app.cache3.FileLayout
import app.cache3.firstPiece
import app.cache3.lastPiece
import kotlin.math.max
import kotlin.math.min

object WindowLayouts {
    /**
     * Plans which pieces to keep around the piece that holds windowSize, clamped into the file. It
     * first derives a floor piece, a tail span and a slack count. It then repeats a window
     * calculation until the number of published pieces outside the window stops changing. That
     * count, the matching list and the final window go into the BufferPlan.
     */
    @JvmStatic
    fun computeWindowLayout(
        position: Long,
        windowStart: Long,
        layout: FileLayout,
        windowSize: Long,
        evictionMarginBytes: Long,
        preRollDuration: Long,
        postRollDuration: Long?,
        backfillPieces: Int,
        hasPublishedCheckpoint: (Int) -> Boolean,
        cachedPieceCount: Int
    ): BufferPlan {
        val bufferedBytes = position - windowStart
        val pieceSize = layout.pieceLengthBytes
        // Negative progress is clamped to zero pieces. For example, position 500 with windowStart
        // 800 gives 0, not -1.
        val bufferedPieces = (bufferedBytes / pieceSize).coerceAtLeast(0L)
        val playhead = windowSize.coerceIn(0L, layout.fileLengthBytes - 1L)
        val playheadPiece = layout.pieceIndexAt(playhead)
        // The floor is the later of the margin-adjusted piece and min(cachedPieceCount,
        // playheadPiece), so it never passes the playhead piece.
        val floorPiece = max(
            layout.pieceIndexAt((playhead - evictionMarginBytes - preRollDuration).coerceIn(0L, playhead)),
            min(cachedPieceCount, playheadPiece)
        )
        // At least two pieces, otherwise twice the post-roll span rounded up to whole pieces.
        val tailPieces = max(2, (((postRollDuration ?: 0L) * 2L + pieceSize - 1L) / pieceSize).toInt())
        val backfillSpan = backfillPieces - playheadPiece + 1
        val tailSpan = tailPieces.toLong()
        // Example: 20 buffered pieces, backfillPieces 12 and playheadPiece 10 give a backfill span
        // of 3. With a tail of 2, slack is 20 - 3 - 2 = 15.
        val slack = bufferedPieces - (if (backfillSpan < 0) 0 else backfillSpan) - tailSpan

        // Repeat until the number of published pieces outside the window no longer changes.
        var skipped = 0
        var retained = ArrayList<Int>()
        while (true) {
            // Each round uses the count from the last round as skipped, which moves the start
            // forward and shrinks the pieces ahead. The loop ends once a round finds as many
            // published pieces outside the window as it assumed.
            val start = retainStart(floorPiece, playheadPiece, slack, skipped)
            val behind = playheadPiece - retainStart(floorPiece, playheadPiece, slack, skipped)
            // Example: 20 buffered pieces, playhead 10 and start 4 give 6 pieces behind. With
            // nothing skipped, 14 pieces are ahead.
            val ahead = (bufferedPieces - behind - skipped).coerceAtLeast(0L)
            val end = min(
                max(playheadPiece + ahead - 1L - tailSpan, backfillPieces.toLong()),
                layout.lastPiece().toLong()
            )
            // The window runs from start to end plus the tail, capped at the last piece. Only
            // published pieces outside that range are counted.
            val limit = min(end + tailSpan, layout.lastPiece().toLong())
            retained = ArrayList()
            for (piece in layout.firstPiece()..layout.lastPiece()) {
                if ((piece < start || piece > limit) && hasPublishedCheckpoint(piece)) {
                    retained.add(piece)
                }
            }
            if (retained.size == skipped) break
            skipped = retained.size
        }

        val start = retainStart(floorPiece, playheadPiece, slack, skipped)
        val ahead = (bufferedPieces - (playheadPiece - retainStart(floorPiece, playheadPiece, slack, skipped)) - skipped)
            .coerceAtLeast(0L)
        // lastWanted is not raised to backfillPieces, so the flag in the plan is true when
        // backfill reaches past what the buffer covers.
        val lastWanted = playheadPiece + ahead - 1L - tailSpan
        val aheadUnclamped = bufferedPieces - (playheadPiece - retainStart(floorPiece, playheadPiece, slack, skipped)) - skipped
        // Example: playhead 10, 14 pieces ahead and a tail of 2 give 21. That is raised to at
        // least backfillPieces and capped at the last piece.
        val end = min(
            max(playheadPiece + aheadUnclamped.coerceAtLeast(0L) - 1L - tailSpan, backfillPieces.toLong()),
            layout.lastPiece().toLong()
        ).toInt()
        return BufferPlan(
            bufferedBytes,
            start,
            ahead * pieceSize,
            end,
            tailPieces,
            backfillPieces.toLong() > lastWanted,
            start - floorPiece,
            skipped,
            retained
        )
    }

    /**
     * Example: floor 4, playhead 10, slack 15 and skipped 0 give max(4, -5) = 4. With slack 3 and
     * skipped 1, it gives max(4, 8) = 8. Slack below zero counts as zero, so the result stays at
     * or after the floor and never goes past the playhead.
     */
    fun retainStart(floorPiece: Int, playheadPiece: Int, slack: Long, skipped: Int): Int {
        val remaining = slack - skipped
        return max(floorPiece.toLong(), playheadPiece - remaining.coerceAtLeast(0L)).toInt()
    }
}
