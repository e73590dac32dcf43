/*
 * Deadline side of disk pacing, guarded by this object's monitor. setPieceDeadline adds each
 * unfinished piece, counts the deadline and clears armed; the first deadline after arming releases
 * the disk pacer.
 */
package org.tordelor.torrent.libtorrent

class DiskPaceState {
    val pieces: MutableSet<Int> = LinkedHashSet()
    var deadlineCount: Long = 0L
    var armed: Boolean = false
}
