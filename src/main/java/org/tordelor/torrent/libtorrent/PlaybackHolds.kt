/*
 * Holds taken on a TorrentSession's pieces during playback (field playbackHolds): how many
 * playback holders there are, a generation bumped each time the count drops to zero, and whether a
 * disk-pace release waits for that drop. TorrentSession.releaseHolder touches them only while
 * synchronized on this object.
 */
package org.tordelor.torrent.libtorrent

class PlaybackHolds {
    var count: Int = 0
    var generation: Long = 0L
    var pending: Boolean = false
}
