/*
 * Marks a session that guards the release of its storage (segments and memory-pool pieces are let
 * go only through it). TorrentSession is one.
 */
package org.tordelor.torrent.libtorrent

interface StorageReleaseGuard {
    /** Frees cache room for [reserveBytes] more bytes of this session's torrent. */
    suspend fun makeRoom(reserveBytes: Long)
}
