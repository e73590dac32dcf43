/*
 * Counts opens of a session and remembers the owner index; TorrentSession logs opens and clears
 * the owner when displaced.
 */
package org.tordelor.torrent.libtorrent

class OpenCounter {
    val opens = java.util.concurrent.atomic.AtomicInteger()
    val ownerIndex = java.util.concurrent.atomic.AtomicInteger(-1)
}
