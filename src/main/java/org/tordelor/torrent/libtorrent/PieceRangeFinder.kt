/*
 * Collects the candidate pieces of a transfer window and tags each one with a priority chosen by
 * the window's direction.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.BucketKind
import app.cache3.PieceRange

/**
 * Куски [target] между [start] (или началом [target], если [start] отрицателен) и [end],
 * кроме отвергнутых [skip] и защищённых, каждый с приоритетом по направлению диапазона.
 */
internal fun collectPieces(
    target: PieceRange, start: Int, end: Int,
    skip: (Int) -> Boolean,
    protectedPieces: Set<Int>,
): List<Pair<Int, BucketKind>> {
    val from = if (start < 0) target.first else start
    // Example: target 10..30, start -1 and end 20 give from = 10 and pieces 10 to 19 as Ignore.
    // Start 12 and end 5 give 5 to 11 as Default, and only 10 and 11 survive the target filter.
    // Equal bounds return an empty list.
    val (range, priority) = when {
        end > from -> Pair(from until end, BucketKind.Ignore)
        end < from -> Pair(end until from, BucketKind.Default)
        else -> return emptyList()
    }

    return range.asSequence()
        .filter(target::contains)
        .filterNot(skip)
        .filterNot(protectedPieces::contains)
        .map { it to priority }
        .toList()
}
