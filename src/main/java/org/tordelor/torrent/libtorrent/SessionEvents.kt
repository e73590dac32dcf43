/*
 * Marks a receiver of a stream session's events; TorrentSession is one and also holds the
 * SessionEvents it reports to.
 */
package org.tordelor.torrent.libtorrent

interface SessionEvents {
    /** The session's pending request no longer holds (the stream was invalidated): start afresh. */
    fun onInvalidated()
}
