/*
 * A torrent as a TorrentSource names it: the info hash and the parts of its metadata the session
 * reads (info.name, the name its files are stored under). Built from the handle's torrent file.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.AddTorrentParams
import org.libtorrent4j.TorrentInfo

class TorrentSpec(val infoHash: String, val info: Info) {
    class Info(val name: String, val totalSize: Long)

    /** Where the torrent's files lie in the cache: the folder named after the torrent (info.name). */
    class Layout(val folder: String)

    val layout: Layout get() = Layout(info.name)

    companion object {
        // Without metadata yet the info hash stands in for the name.
        fun of(infoHash: String, torrentInfo: TorrentInfo?): TorrentSpec =
            if (torrentInfo == null) {
                TorrentSpec(infoHash, Info(infoHash, 0L))
            } else {
                TorrentSpec(infoHash, Info(torrentInfo.name(), torrentInfo.totalSize()))
            }

        // From add parameters: the info from the metadata when present, else the magnet's name.
        fun of(params: AddTorrentParams): TorrentSpec {
            val hash = params.infoHashes.best.toHex()
            val info = params.torrentInfo
            if (info != null) return of(hash, info)
            return TorrentSpec(hash, Info(params.name ?: hash, 0L))
        }
    }
}
