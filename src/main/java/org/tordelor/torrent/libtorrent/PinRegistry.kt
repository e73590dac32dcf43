/*
 * Registry a TorrentSession receives as its alertFilter: the pieces pinned by index, read under
 * the registry's own lock when the session asks whether a piece is pinned (isPinned).
 */
package org.tordelor.torrent.libtorrent

import java.util.BitSet

class PinRegistry {
    val pins = BitSet()
}
