/*
 * Keeps a shared set of selected piece indices for a list of watched files, mapping pieces to
 * files through PieceWindows ranges offset by baseOffset. Mutating and sizing methods are
 * synchronized, and they replace the set instead of editing it.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PieceWindows
import app.cache3.Selection
import app.cache3.WatchedFile
import java.io.Serializable

class PieceTracker {

    private val files: Serializable
    val pieceLength: Int
    val baseOffset: Long
    internal var selected: Set<Int>

    constructor(files: ArrayList<WatchedFile>, pieceLength: Int, baseOffset: Long) {
        this.files = files
        this.pieceLength = pieceLength
        this.baseOffset = baseOffset
        this.selected = emptySet()
    }

    constructor(pieceLength: Int, gate: String, baseOffset: Long, selected: Set<Int>) {
        this.pieceLength = pieceLength
        this.files = gate
        this.baseOffset = baseOffset
        this.selected = selected
    }

    @Synchronized
    fun addPieces(pieceIndices: List<Int>) {
        selected = selected + pieceIndices
    }

    /**
     * Each file is added once, in list order, if any requested piece is in its range. Files whose
     * ranges share a piece can both appear, and an empty request gives an empty list.
     */
    fun filesCoveringPieces(pieceIndices: List<Int>): List<Int> {
        val filesList =  files as ArrayList<WatchedFile>
        val result = mutableListOf<WatchedFile>()
        for (file in filesList) {
            for (piece in pieceIndices) {
                val fileRange = PieceWindows.pieceIndexRange(file, baseOffset)
                if (piece in fileRange) {
                    result.add(file)
                    break
                }
            }
        }
        return result.map { it.record.fileIndex }
    }

    fun getSelected(): Set<Int> {
        return selected
    }

    @Synchronized
    fun getSelectedSize(): Long {
        // The count is widened to Long before multiplying, so large counts don't overflow Int; for
        // example, 3 pieces of 16384 bytes give 49152.
        return selected.size.toLong() * pieceLength
    }

    @Synchronized
    fun retainMatchingPieces(predicate: BitPredicate) {
        // The new set is rebuilt from every file's range, not from the old selection. The HashSet
        // collapses pieces that adjacent files share.
        selected = (files as ArrayList<WatchedFile>)
            .flatMapTo(HashSet()) { PieceWindows.pieceIndexRange(it, baseOffset).filter { predicate(it) as Boolean } }
    }

    @Synchronized
    fun findRange(from: Long, to: Long): Selection {
        return PieceWindows.selectPieces(
            files as ArrayList<WatchedFile>,
            { LambdaDispatcher(16, this)(it) as Boolean },
            from,
            to,
            baseOffset
        )
    }
}
