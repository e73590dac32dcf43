/*
 * Source of a torrent to open. TorrentSession is one and is also built with one.
 */
package org.tordelor.torrent.libtorrent

interface TorrentSource {
    // The torrent as it is open now; the cache store measures its files by info.name.
    val torrent: TorrentSpec

    // What resume data is saved against; the same torrent unless a source says otherwise.
    val spec: TorrentSpec get() = torrent

    // The media item the torrent plays; the close job of a displaced session is made for it. An add
    // source plays nothing yet.
    val media: Any? get() = null
}
