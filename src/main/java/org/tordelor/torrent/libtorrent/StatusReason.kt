/*
 * Where TorrentCache writes its status lines (the pool ceiling after each change): one call per
 * line, the caller decides the log and level.
 */
package org.tordelor.torrent.libtorrent

fun interface StatusReason {
    operator fun invoke(line: String)
}
