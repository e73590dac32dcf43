/*
 * LibTorrentSession's table of segment releases in flight, keyed by the token each release
 * request carries; the patched libtorrent's segment_released alert would complete them. The
 * plain libtorrent4j engine has no release_segment and sends no such alert, so nothing is asked
 * and the table stays empty (SegmentReleaser is the requesting side).
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.ConcurrentHashMap

class SegmentTracker {
    val pending = ConcurrentHashMap<Long, Any>()
}
