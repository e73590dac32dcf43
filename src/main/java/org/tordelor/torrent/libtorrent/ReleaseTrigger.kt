/*
 * What started a TorrentSession cache trim: the read it came from. trimCache uses the read offset
 * as the read position and drops a trigger the gate no longer holds.
 */
package org.tordelor.torrent.libtorrent

class ReleaseTrigger(val read: Read) {
    data class Read(val offset: Long)
}
