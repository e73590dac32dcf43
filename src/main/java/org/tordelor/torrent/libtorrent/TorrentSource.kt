/*
 * Source of a torrent to open. TorrentSession is one and is also built with one.
 */
package org.tordelor.torrent.libtorrent

interface TorrentSource {
    /** The cache record an add from this source registers its handle in; null when there is none (or it is closing). */
    internal fun activeEntry(): TorrentState2? = null
}
