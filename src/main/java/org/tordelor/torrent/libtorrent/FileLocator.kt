/*
 * Maps a piece index to a file path and the piece's window in that file, with the primary file
 * checked before the extras.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PieceWindows

class FileLocator(
    val primary: PackFile,
    val extras: ArrayList<PackFile>,
) {
    /**
     * Resolves a piece index to an on-disk file plus the window of
     * that file on this piece.
     *
     * Checks the primary file first, then the first [extras] file
     * whose piece range holds the index.
     */
    fun locatePiece(pieceIdx: Int): PunchTarget? {
        if (pieceIdx in primary.layout.firstPieceIndex()..primary.layout.lastPieceIndex()) {
            // If the primary covers the index but has no window, the result is null and the extras
            // are never tried.
            val window = PieceWindows.alignedPageRange(primary.layout, pieceIdx)
                ?: return null
            return PunchTarget(
                filePath = primary.path.absolutePath,
                window = window,
                isPrimary = true,
            )
        }
        // Only the first matching extra is used, even if later ones also cover the index.
        val extra = extras.firstOrNull { pieceIdx in it.layout.firstPieceIndex()..it.layout.lastPieceIndex() }
            ?: return null
        val window = PieceWindows.alignedPageRange(extra.layout, pieceIdx)
            ?: return null
        return PunchTarget(
            filePath = extra.path.absolutePath,
            window = window,
            isPrimary = false,
        )
    }
}
