/*
 * A read position handed to the stream session and not yet confirmed: the reader it came from and
 * the reader generation it was made under, when it expires, the session generation and the byte
 * position. SessionAccessor.isIdle resubmits each live one once (shrank marks it) and drops the
 * ones whose reader moved on, whose deadline passed or whose session generation changed.
 */
package org.tordelor.torrent.libtorrent

import app.tvdetails.TorrentReader

class HandoffRequest(
    val stream: TorrentReader,
    val token: Long,
    val deadlineNanos: Long,
    val generation: Long,
    val position: Long,
) {
    @Volatile var shrank: Boolean = false
}

/** The last handoff the session could not place yet: its byte position and session generation. */
data class CachedHandoff(val position: Long, val generation: Long)
