/*
 * Source of a torrent to open. TorrentSession is one and is also built with one.
 */
package org.tordelor.torrent.libtorrent

interface TorrentSource {
    // The torrent as it is open now: resume data is saved against it, and the cache store measures
    // its files by info.name.
    val spec: TorrentSpec

    // The media item the torrent plays; the close job of a displaced session is made for it. An add
    // source plays nothing yet.
    val media: Any? get() = null
}

// A source's torrent is its spec (TorrentSession keeps its own `torrent` entry as a member).
val TorrentSource.torrent: TorrentSpec get() = spec
