/*
 * Label a TorrentSession puts in front of its stop log lines.
 */
package org.tordelor.torrent.libtorrent

class SessionLabel(private val label: String) {
    fun text(): String = label
}
