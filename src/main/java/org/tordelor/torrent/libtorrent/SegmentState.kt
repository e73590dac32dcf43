/*
 * The segment side of a TorrentFileReader: where the segment payload files of the torrent lie, the
 * index that maps a byte range of the streamed file onto payload pieces, and the one payload
 * channel the reader keeps open between reads. A fenced payload (one being released) is not read
 * from any more; once closed, no segment is read at all. The reader touches it only under its lock.
 */
package org.tordelor.torrent.libtorrent

import app.storage2.SegmentByteRange
import java.io.File
import java.nio.channels.FileChannel

internal class SegmentState(
    val dir: File,
    val index: Index,
) {
    /** Maps bytes of the streamed file onto the payload ranges that hold them, in file order. */
    fun interface Index {
        fun segments(position: Long, length: Int): List<SegmentByteRange>
    }

    var closed = false

    /** Payload names that must not be read (their release is under way). */
    val fenced = HashSet<String>()

    /** The payload channel kept open, with the payload's name. */
    var current: Pair<String, FileChannel>? = null

    /** Closes the open payload channel, if any; a failing close is ignored, the channel is dropped either way. */
    fun release() {
        val open = current ?: return
        current = null
        runCatching { open.second.close() }
    }
}
