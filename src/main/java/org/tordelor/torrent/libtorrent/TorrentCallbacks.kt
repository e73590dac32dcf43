/*
 * The optional segment-store callbacks a TorrentSession is built with: the index of the payload
 * segments over the streamed file's bytes and the file each segment is stored in.
 * segmentBytesOnDisk sums those files from offset 0 to the index's end.
 */
package org.tordelor.torrent.libtorrent

import java.io.File

interface TorrentCallbacks {
    /** The byte span of the streamed file the index covers, end exclusive. */
    class Bounds(val start: Long, val end: Long)

    interface Index {
        val bounds: Bounds

        /** Names of the payload segments that hold bytes from [from] up to [to], in file order. */
        fun segments(from: Long, to: Long): List<String>
    }

    val index: Index

    /** The payload file of a segment named by the index. */
    fun fileFor(segment: String): File
}
