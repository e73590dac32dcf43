/*
 * Remembers which pieces this session cut (released) itself, so the piece history can tell
 * them from pieces lost otherwise.
 */
package org.tordelor.torrent.libtorrent

class CutTracker {
    val cut: MutableSet<Int> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    fun wasCut(piece: Int): Boolean = cut.contains(piece)
}
