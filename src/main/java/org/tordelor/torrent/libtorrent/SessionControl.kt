/*
 * The control side of a stream session that its owner drives: how many bytes remain before the
 * handoff to the next file, and releaseCache, which lets go of the session's cache with a reason
 * for the log. TorrentSession implements it and also holds the SessionControl of its owner.
 */
package org.tordelor.torrent.libtorrent

interface SessionControl {
    fun bytesUntilHandoff(): Long?

    fun releaseCache(reason: String)
}
