/*
 * What Mp4Reader reads an MP4 head through: the file's window of pieces (its layout, which
 * pieces are there, and their bytes), the torrent the file belongs to (for the piece of a missing
 * byte), and two slots where the reader notes its first miss for the caller's log.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.FileLayout
import app.cache3.PieceRange
import kotlin.jvm.internal.Ref

class PieceReadContext(
    val window: Window,
    val torrent: Torrent,
    /** The first miss, as text; null until one happens. */
    val failureNote: Ref.ObjectRef<String?>,
    /** The torrent piece of the first miss, when it lies inside the torrent. */
    val failedPiece: Ref.ObjectRef<Int?>,
) {
    /** The file's bytes as far as they are downloaded. */
    interface Window {
        val layout: FileLayout

        /** True when every piece of the range is downloaded. */
        fun isAvailable(range: PieceRange): Boolean

        /** Bytes of the file from offset; shorter than length when not all are there. */
        fun read(offset: Long, length: Int): ByteArray
    }

    /** The whole torrent, laid out as one file from offset 0. */
    interface Torrent {
        val totalBytes: Long
        val layout: FileLayout
        val finishedPieces: FinishedPieces
    }
}
