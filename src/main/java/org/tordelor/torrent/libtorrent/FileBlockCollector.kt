/*
 * Lazily yields every block of every torrent file, each paired with its file index. For each file
 * in the torrent's file storage it builds a SegmentStorageFile and places it against the store's
 * current placement, then emits that placement's blocks from 0 to the file length.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.TorrentInfo
import app.storage2.SegmentStorageFile

internal class WaylandPoller(private val owner: PieceSelection, private val tr: TorrentInfo) {
    // Для каждого файла раздачи отдаёт его блоки вместе с индексом файла.
    suspend fun SequenceScope<Pair<Int, Any?>>.beginPicking() {
        // The selection's segment placement; every file is laid against it.
        val placement = owner.placement
        val fs = tr.files().swig()
        for (i in 0 until fs.num_files()) {
            val storageFile = SegmentStorageFile(
                i,
                fs.file_offset(i),
                fs.file_size(i),
                fs.pad_file_at(i),
            )
            val filePlacement = owner.placer.place(placement, storageFile)
            // Blocks span the whole file, from 0 to its lengthBytes.
            yieldAll(filePlacement.blocks(0L, (filePlacement.file as SegmentStorageFile).lengthBytes).map { block -> i to block })
        }
    }
}
