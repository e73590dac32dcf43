/*
 * Shared disk pacing state of a session, changed only under this object's monitor. updateDiskPace
 * drops finished pieces from deadlines, then decides from closed, ceilingBps, holders, epoch and
 * the open deadlines whether pacing is engaged.
 */
package org.tordelor.torrent.libtorrent

class DiskPace(
    @Volatile var ceilingBps: Int = 0,
) {
    var closed: Boolean = false
    var holders: Int = 0
    var epoch: Long = 0L
    var engaged: Boolean = false

    /** Pieces that hold an open deadline, in the order they were set. */
    val deadlines: MutableSet<Int> = LinkedHashSet()
}
