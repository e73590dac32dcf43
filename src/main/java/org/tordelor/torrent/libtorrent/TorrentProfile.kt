/*
 * Per-torrent profile of a TorrentSession. When present its cache reserve replaces the engine
 * config's reserve in release planning.
 */
package org.tordelor.torrent.libtorrent

class TorrentProfile(val cache: Cache) {
    class Cache(val reserveBytes: Long)
}
