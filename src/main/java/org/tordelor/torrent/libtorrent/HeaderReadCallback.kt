/*
 * The abort check the prefetch job hands TorrentFileReader.read when it reads the file's first
 * bytes to tell the container. That read has no abort of its own (the reader already stops when
 * the session closes), so the check never asks to abort. The kind is the merged callback's case
 * number at its call site (8).
 */
package org.tordelor.torrent.libtorrent

class HeaderReadCallback(val kind: Int) : () -> Boolean {
    override fun invoke(): Boolean = false
}
