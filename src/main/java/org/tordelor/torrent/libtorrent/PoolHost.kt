/*
 * Links a TorrentSession's hybrid memory pool back to the session; built before the pool, which
 * takes it as its first argument.
 */
package org.tordelor.torrent.libtorrent

class PoolHost(val session: TorrentSession)
