/*
 * Holds one snapshot of streaming playback and piece state, and renders it for logging as a single
 * line of key=value pairs through describe.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.FileLayout
import app.cache3.PieceRange

class StreamState(
    val positionMs: Long,
    val bufferedMs: Long,
    val loader: Long,
    val guardMs: Long,
    val bitrateHint: Long?,
    val startMs: Long,
    val layout: FileLayout,
    val range: PieceRange,
    val pieces: Set<Int>,
    val behindCut: Int,
    val missing: Int,
    // False while the torrent's metadata is still downloading (the session's status tick).
    val metadataReady: Boolean = true,
) {
    /** The same state with metadataReady set as given; the copy starts with no readers attached. */
    fun copy(metadataReady: Boolean = this.metadataReady): StreamState =
        StreamState(positionMs, bufferedMs, loader, guardMs, bitrateHint, startMs, layout, range, pieces, behindCut, missing, metadataReady)

    /**
     * The bytes figure is the count of held pieces times bytesPerPiece, widened to Long first so
     * that 100000 pieces of 65536 bytes do not overflow Int. A null bitrateHint prints as a dash.
     */
    fun describe(bytesPerPiece: Int): String =
        "positionMs=$positionMs bufferedMs=$bufferedMs range=${range.first}..${range.last} " +
            "pieces=${pieces.size} bytes=${pieces.size.toLong() * bytesPerPiece} behindCut=$behindCut " +
            "missing=$missing loader=$loader G=$guardMs b=${bitrateHint ?: "-"} start=$startMs " +
            "fileOffset=${layout.fileOffsetBytes} fileLength=${layout.fileLengthBytes} " +
            "pieceLength=${layout.pieceLengthBytes}"

    /**
     * Readers reading inside this window right now (DownloadCompletionWaiter skips handing on a
     * result nobody waits for when it is 0 and the window is whole); a reader attaches when it
     * starts reading in the window and detaches when it is done.
     */
    private val readers = java.util.concurrent.atomic.AtomicInteger()
    val readerCount: Int get() = readers.get()
    fun attachReader(): Int = readers.incrementAndGet()
    fun detachReader(): Int = readers.decrementAndGet()
}
