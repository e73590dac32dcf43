/*
 * The owner a TorrentSession's MemoryPiecePool is built with: the session itself.
 */
package org.tordelor.torrent.libtorrent

class PoolOwner(val session: TorrentSession)
