/*
 * Writes the fields of the Memory log line of TorrentSession: each as " name=value".
 */
package org.tordelor.torrent.libtorrent

object MemoryLine {
    fun field(builder: StringBuilder, name: String, value: Any?) {
        builder.append(' ').append(name).append('=').append(value)
    }
}
