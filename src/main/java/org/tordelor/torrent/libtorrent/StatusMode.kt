/*
 * Which status a stream session's tick asks the handle for (TorrentSession.runTickLoop): the plain
 * flags until the metadata is there, then the extended set with the piece bitfields. The loop
 * applies the startup status once, on the first tick after the switch.
 */
package org.tordelor.torrent.libtorrent

class StatusMode {
    /** Set once the torrent has its metadata; the tick then asks for the extended status. */
    @Volatile var extended: Boolean = false

    /** True while the mode is still to be settled, never while the files are being checked. */
    fun pending(checking: Boolean): Boolean = !checking && !extended
}
