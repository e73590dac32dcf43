/*
 * Deadline work queued for the current read position. A seek clears pending under this
 * object's monitor.
 */
package org.tordelor.torrent.libtorrent

class DeadlineQueue {
    val pending: MutableList<Int> = ArrayList()
}
