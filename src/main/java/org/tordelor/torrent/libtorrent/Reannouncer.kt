/*
 * Re-announces a TorrentSession's torrent every intervalMs until its pieces are finished; the two
 * session callbacks run the announce and report it.
 */
package org.tordelor.torrent.libtorrent

class Reannouncer(
    val intervalMs: Long,
    val isFinished: Any?,
    val onAnnounce: Any?,
    val onReport: Any?,
)
