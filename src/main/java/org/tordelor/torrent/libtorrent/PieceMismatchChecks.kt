/*
 * The piece tests PieceMismatchFinder checks each declared file with. CompletedPrefix answers from
 * the resume data's have bitfield. buildTorrentInfo tells, per declared file, whether its tail
 * is hidden: the next file of the torrent is wanted too (declared right after it) but is not on
 * disk and is no pad file, so the piece the two files share cannot be trusted from the resume data
 * alone. For such a file, AccessSupplier does not count that shared piece as completed, so the
 * file may end on disk before it.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.FileLayout
import java.io.File
import org.libtorrent4j.swig.add_torrent_params
import org.libtorrent4j.swig.bitfield

/** Kind 1 (the only one the finder builds): true for a piece set in [have]. */
internal class CompletedPrefix(val kind: Int, private val have: bitfield) : (Int) -> Boolean {
    override fun invoke(piece: Int): Boolean = piece >= 0 && piece < have.size() && have.get_bit(piece)
}

/** [have], except that file [file]'s last piece does not count when it is shared with the next file and the tail is hidden. */
internal class AccessSupplier(
    private val have: (Int) -> Boolean,
    private val layouts: List<FileLayout>,
    private val file: Int,
    private val hiddenTail: (Int) -> Boolean,
) : (Int) -> Boolean {
    override fun invoke(piece: Int): Boolean {
        if (!have(piece)) return false
        val last = layouts[file].lastPieceIndex()
        val shared = file + 1 < layouts.size && layouts[file + 1].firstPieceIndex() == last
        return !(piece == last && shared && hiddenTail(file))
    }
}

/** Per declared file (by its position in [files]): whether its tail is hidden (see the file comment). */
internal fun buildTorrentInfo(params: add_torrent_params, saveDir: File, files: List<DeclaredFile>): (Int) -> Boolean {
    val hidden = BooleanArray(files.size) { i ->
        val next = files.getOrNull(i + 1)
        next != null && next.index == files[i].index + 1 && !next.isPad && !File(saveDir, next.path).exists()
    }
    return { i -> i in hidden.indices && hidden[i] }
}
