/*
 * Writes one priority to every piece of a span through the native handle, as TorrentSession's
 * applyFilePriorities does for a whole file. The closed predicate is checked before each piece so a
 * closing session stops writing.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.BucketKind
import budget.PieceSpan
import org.libtorrent4j.swig.torrent_handle

object PriorityWriter {
    fun apply(
        handle: torrent_handle,
        fileIndex: Int,
        fileCount: Int,
        span: PieceSpan,
        wholeSpan: Boolean,
        priority: BucketKind,
        isClosed: () -> Boolean,
    ) {
        if (fileIndex !in 0 until fileCount) return
        for (piece in span.first..span.last) {
            if (isClosed()) return
            handle.piece_priority_ex(piece, priority.priority.toByte())
        }
    }
}
