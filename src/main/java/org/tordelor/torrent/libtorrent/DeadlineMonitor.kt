/*
 * Watches pending piece deadlines. TorrentSession.setPieceDeadline stores a DeadlineRecord per
 * piece in pending.
 */
package org.tordelor.torrent.libtorrent

class DeadlineMonitor {
    val pending: MutableMap<Int, DeadlineRecord> = java.util.concurrent.ConcurrentHashMap()
}
