/*
 * Stateless arithmetic that turns playback durations, byte positions and piece geometry into byte
 * budgets and piece lists for prioritizing downloads. readAhead and requestSpan size how far ahead
 * to fetch and how much memory that needs. pieceIndexRange finds the whole pieces of one file,
 * narrowed by its record. selectPieces walks those ranges across files in offset order, keeping
 * only the pieces the injected predicate accepts until a byte total is met.
 */
package app.cache3

/**
 * Pure piece/byte-window math for prioritization and the readahead clamp. File
 * selection is read off an injected `isSelected` predicate.
 */
object PieceWindows {

    private const val PAGE_SIZE = 4096L

    // Bytes covering `durationMs` of playback at the file's average rate, plus 25%
    // slack and one chunk, capped at the growth headroom plus 64 KiB and one chunk.
    // Without a known total duration this falls back to twice `totalFileBytes`.
    fun readAhead(durationMs: Long, fileBytes: Long, totalDurationMs: Long,
                  chunevBytes: Int, totalFileBytes: Long, growthHeadroomBytes: Long): Long {
        // Checked first so the division below never runs with a zero or negative duration.
        if (totalDurationMs <= 0L) return 2 * totalFileBytes
        val dur = if (durationMs < 0L) 0L else durationMs
        // Multiplies before dividing to keep integer precision: 10 000 ms of a 1 000 000-byte, 100
        // 000 ms file gives 100 000 bytes, then 125 000 bytes with the slack.
        val stallBytes = dur * fileBytes / totalDurationMs * 5L / 4L
        val chunk = chunevBytes.toLong()
        val headroom = if (growthHeadroomBytes < 0L) 0L else growthHeadroomBytes
        // Continuing the example with a 16 384-byte chunk and 1 000 000 bytes of headroom: min(141
        // 384, 1 081 920) gives 141 384.
        return minOf(stallBytes + chunk, headroom + 65536L + chunk)
    }

    // True when `fileBytes` is at most 20% of `durationMs + fileBytes2` and
    // `fileBytes2` leads it by at least 60 s worth of `consumerRate` per second.
    fun isRateBelowThreshold(fileBytes: Long, durationMs: Long, fileBytes2: Long, consumerRate: Long): Boolean =
        100L * fileBytes <= (durationMs + fileBytes2) * 20L &&
            fileBytes2 - fileBytes >= 60_000L * consumerRate / 1000

    // Whole 4 KiB pages of the file covered by piece `pieceIdx`, clamped to the
    // file's bounds, or null when the piece covers no whole page.
    fun alignedPageRange(layout: FileLayout, pieceIdx: Int): ByteSpan? {
        // A negative piece start is clamped to the file's first byte, and the end is clamped to
        // the file's length.
        val fileStart = layout.pieceStartInFile(pieceIdx).coerceAtLeast(0L)
        val fileEnd = (layout.pieceStartInFile(pieceIdx) + layout.pieceLengthBytes).coerceAtMost(layout.fileLengthBytes)
        // The start rounds up and the end rounds down to page boundaries: a piece spanning file
        // bytes 1000 to 17 384 yields pages 4096 to 16 384, a 12 288-byte span.
        val pageStart = (fileStart + (PAGE_SIZE - 1)) / PAGE_SIZE * PAGE_SIZE
        val pageEnd = fileEnd / PAGE_SIZE * PAGE_SIZE
        if (pageEnd <= pageStart) return null
        return ByteSpan(pageStart, pageEnd - pageStart)
    }

    // Pieces lying wholly inside the file. Unless the file is completed, the range
    // is narrowed to pieces after `headLastPiece` that end within
    // `exitBytes - positionByte` bytes of the file's start offset.
    fun pieceIndexRange(file: WatchedFile, positionByte: Long): IntRange {
        val layout = file.layout
        // first rounds the file's offset up to a piece boundary, and lastTorrent is the last piece
        // ending at or before the file's end: offset 1000, length 100 000 and 16 384-byte pieces
        // give pieces 1 to 5.
        val first = ((layout.fileOffsetBytes + layout.pieceLengthBytes - 1L) / layout.pieceLengthBytes).toInt()
        val lastTorrent = ((layout.fileLengthBytes + layout.fileOffsetBytes) / layout.pieceLengthBytes).toInt() - 1
        if (first > lastTorrent) return IntRange.EMPTY
        if (file.record.completed) return IntRange(first, lastTorrent)
        val availRemaining = file.record.exitBytes - positionByte
        // Pieces up to headLastPiece are skipped, and the end shrinks to the pieces that
        // `exitBytes - positionByte` bytes past the file's offset can cover.
        val winFirst = maxOf(first, file.record.headLastPiece + 1)
        val winLast = minOf(lastTorrent, ((layout.fileOffsetBytes + availRemaining) / layout.pieceLengthBytes).toInt() - 1)
        if (winFirst > winLast) return IntRange.EMPTY
        return IntRange(winFirst, winLast)
    }

    // Bytes still to fetch from `positionByte` up to `readAhead`, with the memory to
    // set aside for them: two pages for each piece spanned plus one piece.
    fun requestSpan(pieceLengthBytes: Int, readAhead: Long, positionByte: Long): FunctionTargetA {
        val available = readAhead - positionByte
        if (available <= 0) return FunctionTargetA(0L, 0L)
        // Counts one extra piece for a partial one: 80 000 bytes over 16 384-byte pieces spans 5
        // pieces, setting aside 5 × 2 × 4096 = 40 960 bytes plus one piece, 57 344 in all.
        val piecesSpanned = available / pieceLengthBytes.toLong() + 1
        val mmapBytes = piecesSpanned * 2 * PAGE_SIZE
        return FunctionTargetA(available, mmapBytes + pieceLengthBytes)
    }

    // Picks selected pieces file by file until `minPositionByte + remainingBudget`
    // bytes of pieces are taken; returns the budget left over and the pieces.
    fun selectPieces(
        files: ArrayList<WatchedFile>,
        isSelected: (Int) -> Boolean,
        remainingBudget: Long,
        minPositionByte: Long,
        runtimePiece: Long,
    ): Selection {
        // A spent budget selects nothing and reports nothing left.
        if (remainingBudget <= 0L) return Selection(0L, emptyList<Int>())
        val clamped = maxOf(0L, minPositionByte)
        var total = clamped + remainingBudget
        val perm = ArrayList<Int>()
        var offset = 0L
        // Files are visited in increasing offset order, and each file's range is computed with
        // runtimePiece as its position.
        for (file in files.sortedWith(compareBy<WatchedFile> { it.layout.fileOffsetBytes })) {
            val range = pieceIndexRange(file, runtimePiece)
            for (piece in range) {
                // Once enough bytes are taken, the pieces of every later file are skipped as well.
                if (offset >= total) break
                if (isSelected(piece)) {
                    perm.add(piece)
                    // Each accepted piece counts a whole piece length, so the taken bytes may
                    // exceed the target by up to one piece.
                    offset += file.layout.pieceLengthBytes
                }
            }
        }
        // The leftover is what the taken pieces did not use and is never negative; because the
        // target includes minPositionByte, the taken bytes can exceed remainingBudget and leave
        // zero.
        val relaiespersed = maxOf(0L, remainingBudget - offset)
        return Selection(relaiespersed, perm)
    }

}
