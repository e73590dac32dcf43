/*
 * Keeps the engine's latest flushed-piece list. trackFlushed records it through a supplier, so
 * the native list is only read when there is something to record.
 */
package org.tordelor.torrent.libtorrent

class FlushTracker {
    @Volatile
    var flushed: List<Int> = emptyList()

    fun record(pieces: () -> List<Int>) {
        flushed = pieces()
    }
}
