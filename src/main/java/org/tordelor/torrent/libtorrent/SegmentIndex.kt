/*
 * Index of a TorrentSession's storage segments by file name: release takes a segment out, restore
 * puts it back.
 */
package org.tordelor.torrent.libtorrent

class SegmentIndex {
    val released = HashSet<String>()

    fun release(fileName: String) {
        synchronized(released) { released.add(fileName) }
    }

    fun restore(fileName: String) {
        synchronized(released) { released.remove(fileName) }
    }
}
