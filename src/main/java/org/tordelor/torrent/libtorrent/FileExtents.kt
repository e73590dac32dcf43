/*
 * The data extents of a file on disk as byte ranges (first..last, both inclusive), read through
 * SparseFileScanner's SEEK_DATA/SEEK_HOLE walk. TorrentSession reads them once when a playback
 * session opens and hands them to planning.stillQueued; null means the extents are unknown.
 */
package org.tordelor.torrent.libtorrent

object FileExtents {
    fun read(path: String): List<LongRange>? =
        SparseFileScanner.findSpans(path)?.map { it.offsetBytes until it.offsetBytes + it.lengthBytes }
}
