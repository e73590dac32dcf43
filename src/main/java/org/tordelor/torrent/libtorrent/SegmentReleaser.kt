/*
 * Registers a segment release: each call takes a fresh id from the shared counter, records the
 * entry in the concurrent pending map, then asks the native handle to release that segment,
 * passing the id as a BigInteger.
 */
package org.tordelor.torrent.libtorrent

import java.math.BigInteger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import org.libtorrent4j.swig.torrent_handle
import org.libtorrent4j.swig.release_segment
import org.libtorrent4j.TorrentHandle

internal class SegmentReleaser {
    val idCounter = AtomicLong()
    val pendingSegments = ConcurrentHashMap<Long, TorrentHandleEntry>()

    fun releaseSegment(handle: TorrentHandle, cell: SegmentReleaseCell): TorrentHandleEntry {
        val segmentId = idCounter.incrementAndGet()
        val range = cell.range
        val entry = TorrentHandleEntry(handle, cell.fileIndex, range.cell, segmentId)
        // The entry is stored before the native call, so it is already pending while
        // release_segment runs.
        pendingSegments[segmentId] = entry
        try {
            handle.swig().release_segment(cell.fileIndex, range.cell, BigInteger.valueOf(segmentId))
            return entry
        } catch (exception: RuntimeException) {
            // A failed release must not leave the entry pending.
            pendingSegments.remove(entry.timeoutMillis, entry)
            throw exception
        }
    }
}
