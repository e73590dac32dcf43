/*
 * LibTorrentSession's table of segment releases in flight, keyed by the token each release
 * request carries; the patched libtorrent's segment_released alert would complete them. The
 * plain libtorrent4j engine has no release_segment and sends no such alert, so nothing is asked
 * and the table stays empty (SegmentReleaser is the requesting side).
 */
package org.tordelor.torrent.libtorrent

import java.math.BigInteger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import org.libtorrent4j.TorrentHandle
import org.libtorrent4j.swig.release_segment

class SegmentTracker {
    val pending = ConcurrentHashMap<Long, Any>()

    private val tokens = AtomicLong()

    /**
     * Asks the engine to free [segment]'s cell: the request takes a fresh token and is pending
     * before the native call, and leaves the table again when that call throws.
     */
    internal fun submit(handle: TorrentHandle, segment: SegmentReleaseCell): SegmentReleaseRequest {
        val request = SegmentReleaseRequest(tokens.incrementAndGet())
        pending[request.id] = request
        try {
            handle.swig().release_segment(segment.fileIndex, segment.range.cell, BigInteger.valueOf(request.id))
        } catch (e: RuntimeException) {
            pending.remove(request.id, request)
            throw e
        }
        return request
    }
}
