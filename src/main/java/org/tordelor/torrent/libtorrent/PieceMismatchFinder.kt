/*
 * Checks whether files on disk agree with the completed pieces in the resume data. For each
 * declared file it builds a layout from the torrent's piece length and file offset, then finds the
 * highest piece that passes the check. The file's on-disk length must lie between that piece's end
 * and the declared size. A failed error code returns Unreadable at once, the first file that does
 * not fit returns InconsistentState, and if no file fails the result is NoMismatch.
 */
package org.tordelor.torrent.libtorrent

import java.io.File
import java.util.ArrayList
import org.libtorrent4j.swig.add_torrent_params
import org.libtorrent4j.swig.error_code
import org.libtorrent4j.swig.file_storage
import app.cache3.FileLayout

/**
 * Checks each declared file's length on disk against the bytes its completed pieces must cover
 * and its declared size, and returns the first file that doesn't fit.
 */
internal class PieceMismatchFinder(
    private val torrentParams: add_torrent_params,
    private val errorCode: error_code,
    private val files: file_storage,
    private val saveDir: File,
    private val pieces: ArrayList<DeclaredFile>,
) : () -> ResumeVerdict {
    override fun invoke(): ResumeVerdict {
        val h = torrentParams
        val ec = errorCode
        if (ec.failed()) return Unreadable(ec.message())
        val have = h.get_have_pieces()
        val layouts = pieces.map { FileLayout(files.piece_length(), files.file_offset(it.index), it.sizeBytes) }
        val havePiece = CompletedPrefix(1, have)
        val hasHiddenTail = buildTorrentInfo(h, saveDir, pieces)
        layouts.forEachIndexed { i, layout ->
            val check: (Int) -> Boolean =
                if (hasHiddenTail(i)) AccessSupplier(havePiece, layouts, i, hasHiddenTail) else havePiece
            val last = layout.lastPieceIndex()
            val size = layout.fileLengthBytes
            val first = layout.firstPieceIndex()
            // Bytes up to the end of the last piece that passes the check, capped at the file size.
            var floor = 0L
            // Scanning down from the last piece finds the highest passing piece; if none passes,
            // floor stays 0. For example, with pieceOffset 32768 and pieceLength 16384 for a
            // 40000-byte file, floor becomes min(49152, 40000) = 40000.
            for (piece in last downTo first) {
                if (check(piece)) {
                    floor = minOf(layout.pieceStartInFile(piece) + layout.pieceLengthBytes, size)
                    break
                }
            }
            val length = File(saveDir, pieces[i].path).length()
            // A file shorter than its completed data or longer than its declared size stops the
            // scan, and the result reports its index, floor, actual length and size.
            if (length < floor || length > size) {
                return InconsistentState(i, floor, length, layout.fileLengthBytes)
            }
        }
        return ResumeVerdict.Verified
    }
}
