/*
 * The check of the pieces a resume file claims against the files on disk: each non-excluded file
 * is mapped onto its pieces, and verifyBlocks (SparseFileScanner.hasDataInSpans in the resume
 * check) confirms the page-aligned block range of each piece marked as had. It answers the failing
 * pieces, or the first file that could not be read. Moved unchanged out of AddTorrentTask.kt, whose
 * add waits on the session, so that the resume check of app.navigation.ResumeFileLambda builds
 * without it.
 */
package org.tordelor.torrent.libtorrent

import java.io.File
import org.libtorrent4j.swig.add_torrent_params
import org.libtorrent4j.swig.bitfield
import org.libtorrent4j.swig.file_storage
import app.cache3.HoleSet as BadPieces
import app.cache3.ByteSpan
import pieces.FileSpan
import pieces.PieceLayout
import app.cache3.PieceWindows
import app.cache3.Unanswered as UnreadableFile
import torrentfiles.excludedFileFilter

/** Verifies the pieces marked as had against the files on disk and collects the pieces that fail. */
internal class PieceCheckTask(
    private val params: add_torrent_params,
    private val saveDir: File,
    private val files: ArrayList<DeclaredFile>,
    private val verifyBlocks: (String, List<ByteSpan>) -> BooleanArray?,
    private val storage: file_storage,
    private val havePieces: bitfield,
) : () -> Any {
    override fun invoke(): Any {
        // The filter is asked by list index, and the files it excludes take no part in the check.
        val excluded = excludedFileFilter(params, saveDir, files)
        val spans =
            files.indices
                .filterNot { excluded(it) }
                .map { index ->
                    val path = File(saveDir, files[index].path).absolutePath
                    val file = files[index]
                    // Uses the file's own storage index for its offset, not its position in the
                    // list.
                    FileSpan(path, PieceLayout(storage.piece_length(), storage.file_offset(file.index), file.sizeBytes))
                }
        val failed = HashSet<Int>()
        for (span in spans) {
            val layout = span.layout
            val path = span.path
            // Pieces at or beyond the bitfield's size count as not had, so a short bitfield never
            // reads out of range.
            val had = (layout.firstPieceIndex()..layout.lastPieceIndex()).filter { it < havePieces.size() && havePieces.get_bit(it) }
            // Had pieces with no block range in this file are left out and never fail.
            val blocks = had.mapNotNull { piece -> PieceWindows.alignedPageRange(layout, piece)?.let { piece to it } }
            if (blocks.isNotEmpty()) {
                // A null answer means the file could not be read at all.
                val verified = verifyBlocks(path, blocks.map { it.second }) ?: return UnreadableFile(path)
                // verifyBlocks answers in the order the ranges were given, so index i maps back to
                // its piece. A piece spanning two files fails if either file fails, and the set
                // keeps it only once.
                blocks.forEachIndexed { i, (piece, _) ->
                    if (!verified[i]) failed.add(piece)
                }
            }
        }
        // An empty set means every had piece that was checked passed.
        return BadPieces(failed)
    }
}

/**
 * The piece check under the name the resume check builds it by (ResumeCheckTask, and the sidecar
 * lookup that runs it): the verifier comes as the resume loader's untyped two-argument callback
 * and the files as the untyped list of DeclaredFile the loader keeps.
 */
@Suppress("UNCHECKED_CAST")
internal fun AddTorrentTask(
    params: add_torrent_params,
    saveDir: File,
    files: ArrayList<*>,
    verifyBlocks: (Any?, Any?) -> Any?,
    storage: file_storage,
    havePieces: bitfield,
): PieceCheckTask =
    PieceCheckTask(params, saveDir, files as ArrayList<DeclaredFile>, { path, blocks -> verifyBlocks(path, blocks) as BooleanArray? }, storage, havePieces)
