/*
 * Tracks pending and ready pieces under the object's monitor. addPiece ignores pieces outside the
 * checker's range and marks accepted ones both pending and ready. removePieces clears only the
 * pending set, so isReady stays true afterwards.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PieceRange

class PieceSelection2(initial: Set<Int>, val checker: PieceRange) {
    companion object {
    }

    val pendingPieces: HashSet<Int> = HashSet(initial)
    val readyPieces: HashSet<Int> = HashSet<Int>()

    @Synchronized
    fun addPiece(i: Int) {
      val range = this.checker
      if (range.contains(i)) {
         pendingPieces.add(i)
         readyPieces.add(i)
      }
   }

 @Synchronized
 fun removePieces(collection: Collection<Number>) {
    for (obj in collection) {
      pendingPieces.remove(obj.toInt())
    }
 }

 @Synchronized
   fun isReady(i: Int): Boolean {
      return readyPieces.contains(i)
   }
}
