/*
 * Plans which torrent pieces to fetch around a playback position, using only the shared config and
 * no state of its own. planReadAhead maps a byte offset to a top-priority piece range with
 * staggered deadlines and sets the file's remaining missing pieces to default priority.
 * advanceWindow, extendTo and adjustTail each return a new head/tail plan of piece ranges. When
 * the two ranges touch, mergeAdjacent replaces them with the file's whole piece range.
 */
package app.cache3

import app.torrent2.TorrentEngineConfig

class WindowPlanner(
    private val config: TorrentEngineConfig,
) {
    /**
     * Plans the read-ahead from [offsetBytes]: [desiredLengthBytes] clamped between the configured minimum
     * (capped by a positive [readAheadMaxBytes]) and [readAheadMaxBytes], cut at the end of the file and
     * aligned to whole pieces. Pieces of [torrentFileRange] outside that range get default priority.
     */
    fun planReadAhead(
        layout: FileLayout,
        offsetBytes: Long,
        desiredLengthBytes: Long,
        protectedPieces: Set<Int>,
        torrentFileRange: PieceRange?,
        allPieces: (Int) -> Boolean,
        readAheadMaxBytes: Long,
    ): AppRoute {
        // A zero or negative cap throws IllegalArgumentException before any planning.
        require(readAheadMaxBytes > 0) { "readAheadMaxBytes=$readAheadMaxBytes: потолок ближнего окна положителен" }
        // Capping the minimum keeps coerceIn below from getting a minimum above its maximum, which
        // would throw.
        val minBytes = config.readAheadMinBytes.coerceAtMost(readAheadMaxBytes)
        // With a 1 MiB minimum and an 8 MiB cap, a desired 0 becomes 1 MiB and a desired 20 MiB
        // becomes 8 MiB.
        val requested = desiredLengthBytes.coerceIn(minBytes, readAheadMaxBytes)
        // Offset 900 with 200 bytes requested in a 1000-byte file gives 1099, which is clamped to
        // the last byte, 999.
        val endInclusive = (offsetBytes + requested - 1L).coerceAtMost(layout.fileLengthBytes - 1L)
        val readAheadRange = PieceRange(
            layout.pieceIndexAt(offsetBytes),
            layout.pieceIndexAt(endInclusive),
        )
        // Pieces for which allPieces returns true get neither a Top priority nor a deadline.
        val targetPieces = readAheadRange.pieces().filterNot(allPieces).toList()

        val priorities = ArrayList<PiecePriorityChange>(targetPieces.size)
        targetPieces.forEach { pieceIndex ->
            priorities += PiecePriorityChange(pieceIndex, BucketKind.Top)
        }

        // A null file range changes no other priorities; pieces that are protected or for which
        // allPieces returns true also keep their priority.
        torrentFileRange?.let { fileRange ->
            fileRange.pieces()
                .filterNot { pieceIndex -> pieceIndex in readAheadRange }
                .filterNot { pieceIndex -> pieceIndex in protectedPieces }
                .filterNot(allPieces)
                .forEach { pieceIndex ->
                    priorities += PiecePriorityChange(pieceIndex, BucketKind.Default)
                }
        }

        // The first pieces are due at once, the next few at the near deadline, the rest step by step later.
        val deadlines = targetPieces.mapIndexed { offset, pieceIndex ->
            PieceDeadline(
                pieceIndex,
                when {
                    // With 2 immediate pieces, 3 near pieces and a 100 ms step, offsets 0–1 get 0,
                    // offsets 2–4 get nearDeadlineMs, and offset 5 gets (5 - 2) * 100 = 300.
                    offset < config.immediateDeadlinePieces -> 0
                    offset < config.immediateDeadlinePieces + config.nearDeadlinePieces -> config.nearDeadlineMs
                    else -> (offset - config.immediateDeadlinePieces) * config.deadlineStepMs
                },
            )
        }

        return AppRoute(priorities, deadlines, readAheadRange)
    }

    /**
     * Moves the head's end to the piece before the cursor plus one head step: grows it through [extendTo],
     * shrinks it only while a tail exists.
     */
    fun advanceWindow(
        current: HeadTailPlan,
        layout: FileLayout,
        currentOffsetBytes: Long,
    ): HeadTailPlan {
        // The head step is capped at one piece, and the cursor is clamped to at least 1 so that
        // cursor - 1 is a valid byte index. For example, offset 0 with a 4 MiB step and 1 MiB
        // pieces gives cursor 1 MiB, which falls in piece 0.
        val currentCursor = (currentOffsetBytes + config.resolvedHeadMediaBytes.coerceAtMost(layout.pieceLengthBytes.toLong()))
            .coerceIn(1L, layout.fileLengthBytes)
        val targetTailPiece = layout.pieceIndexAt(currentCursor - 1L)
        val tail = current.tail
        // Growing goes through extendTo so the head can merge with the tail.
        if (targetTailPiece > current.head.last) {
            return extendTo(current, layout, currentCursor)
        }
        // Without a tail, the head never shrinks.
        if (targetTailPiece == current.head.last || tail == null) return current
        return current.copy(head = PieceRange(current.head.first, targetTailPiece))
    }

    /**
     * Applies [tail] to the tail range: drop it, move its start later, or move it earlier (never into the
     * head) while the bytes from there to the end fit the resolved-tail cap.
     */
    fun adjustTail(
        current: HeadTailPlan,
        layout: FileLayout,
        tail: TailCommand,
    ): HeadTailPlan {
        val head = current.head
        // When there is no tail, every command, including Drop, returns the plan unchanged.
        val tailRange = current.tail ?: return current
        when (tail) {
            TailCommand.Unchanged -> return current
            TailCommand.Drop -> return current.copy(tail = null)
            is TailCommand.StartAt -> {
                // Out-of-file offsets are pulled to the first or last byte.
                val tailOffset = tail.offsetBytes.coerceIn(0L, layout.fileLengthBytes - 1L)
                val tailPieceByOffset = layout.pieceIndexAt(tailOffset)
                if (tailPieceByOffset == tailRange.first) return current
                if (tailPieceByOffset > tailRange.first) {
                    return current.copy(tail = PieceRange(tailPieceByOffset, tailRange.last))
                }
                // For a 100 MiB file where the piece starts at 90 MiB, 10 MiB remain, and the tail
                // moves only if the cap is at least 10 MiB.
                val bytesUntilEof = layout.fileLengthBytes - layout.pieceStartInFile(tailPieceByOffset)
                if (bytesUntilEof <= config.maxResolvedTailBytes) {
                    // The tail's start is kept at least one piece past the head.
                    val newFirst = tailPieceByOffset.coerceAtLeast(head.last + 1)
                    return current.copy(tail = PieceRange(newFirst, tailRange.last))
                }
                return current
            }
        }
    }


    /** Grows the head up to the piece holding byte [d] - 1 and joins it with the tail when they meet. */
    fun extendTo(current: HeadTailPlan, layout: FileLayout, d: Long): HeadTailPlan {
        // Clamping d keeps d - 1 inside the file, as in advanceWindow.
        val p = layout.pieceIndexAt(d.coerceIn(1L, layout.fileLengthBytes) - 1L)
        // extendTo never shrinks the head.
        if (p <= current.head.last) return current
        val grownHead = PieceRange(current.head.first, p)
        val tail = current.tail ?: return HeadTailPlan(grownHead, null)
        return mergeAdjacent(grownHead, tail, layout)
    }

    /** When the tail starts at or before the piece after the head, the plan covers the file's whole piece range. */
    companion object {
        private fun mergeAdjacent(h: PieceRange, t: PieceRange, l: FileLayout): HeadTailPlan =
            if (t.first <= h.last + 1) {
                HeadTailPlan(PieceRange(l.firstPieceIndex(), l.lastPieceIndex()), null)
            } else {
                HeadTailPlan(h, t)
            }
    }
}
