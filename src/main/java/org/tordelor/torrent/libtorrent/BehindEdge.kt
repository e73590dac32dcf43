/*
 * The piece edge behind the play position. TorrentSession swaps value under this object's
 * monitor and compares the old edge with the new one; -1 means no edge yet.
 */
package org.tordelor.torrent.libtorrent

class BehindEdge {
    var value: Int = -1
}
