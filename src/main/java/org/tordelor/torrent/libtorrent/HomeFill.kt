/*
 * The home fill of a session: the inclusive piece range kept around the read position;
 * TorrentSession keeps pinned pieces inside it.
 */
package org.tordelor.torrent.libtorrent

class HomeFill {
    @Volatile var range: IntRange? = null
}
