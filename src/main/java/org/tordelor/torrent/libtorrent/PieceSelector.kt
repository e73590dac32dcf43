/*
 * Computes priority changes when a read window moves, and clamps scaled counts. pickPieces takes
 * each window's request range as nearLast+1..wEnd and compares the old and new ranges plus the old
 * split band.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.BucketKind
import app.cache3.PiecePriorityChange

object PieceSelector {
  /**
   * Изменения приоритетов кусков при смене окна чтения с [old] на [new]. Новые куски окна,
   * которых не было в старом, идут с [BucketKind.Default]; следом — куски старого окна и его
   * полосы, выпавшие из нового. Куски из [protectedPieces] и уже покрытые пропускаются.
   */
  @JvmStatic
  fun pickPieces(
    old: ReadWindow?,
    new: ReadWindow,
    coverageComplete: (Int) -> Boolean,
    protectedPieces: Set<Int>,
    finishing: Set<Int>
  ): ArrayList<PiecePriorityChange> {
    // For example, nearLast 10 and wEnd 14 give 11..14, while wEnd at or below nearLast gives an
    // empty range.
    val newReq = if (new.wEnd > new.nearLast) (new.nearLast + 1)..new.wEnd else IntRange.EMPTY
    val oldReq = if (old != null && old.wEnd > old.nearLast) {
      (old.nearLast + 1)..old.wEnd
    } else IntRange.EMPTY
    val skipped: (Int) -> Boolean = { it in protectedPieces || coverageComplete(it) }
    val offsetMap = newReq
      .filter { !(it in oldReq || skipped(it)) }
      .map { PiecePriorityChange(it, BucketKind.Default) }
    val exported = old?.splitBand?.iterate() ?: emptySequence()
    // With an old range of 9..12 and a new one of 11..14, the new changes are 13 and 14, and the
    // remainder is 9, 10 plus band pieces outside both ranges. The finishing set filters only band
    // pieces.
    val remainder = (oldReq.asSequence() + exported.filterNot { it in oldReq || it in finishing })
      .filterNot { it in newReq || skipped(it) }
      .map { PiecePriorityChange(it, BucketKind.Default) }
      .toList()
    return (offsetMap + remainder).toCollection(ArrayList())
  }

  /** [amount] / [divisor] + [offset], не меньше [minimum] и не больше [maximum]. */
  @JvmStatic
  fun scaledCount(offset: Int, minimum: Int, divisor: Int, maximum: Int, amount: Long): Int {
    // With offset 2, minimum 4, divisor 1000 and maximum 16, an amount of 5500 gives 7 and 100000
    // gives 16. The minimum is applied first, so the maximum wins when minimum exceeds it, and a
    // divisor of 0 throws ArithmeticException.
    val scaled = maxOf(minimum.toLong(), amount / divisor + offset)
    return scaled.coerceAtMost(maximum.toLong()).toInt()
  }

  /**
   * The byte position a window plan for [offset] starts from (planAtOffset, BlockRequestFunction):
   * the offset itself, with a negative one (no position yet) planned from the file's start.
   */
  @JvmStatic
  fun select(offset: Long): Long = offset.coerceAtLeast(0L)
}
