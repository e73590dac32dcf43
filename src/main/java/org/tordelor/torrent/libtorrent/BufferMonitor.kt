/*
 * Watches the stream buffer of a session. Each tick passes whether the torrent is checking, the
 * peer count and the current piece plan (null when no plan is active).
 */
package org.tordelor.torrent.libtorrent

fun interface BufferMonitor {
    fun update(checking: Boolean, peers: Int, plan: Any?)
}
