/*
 * The engine's memory storage pool paired with one torrent's handle: what the session's diagnostics
 * line (ReceiverInvoker2 kind 2) queries for spilled pieces, persist failures and blocks still
 * missing their hash. TorrentSession.memoryStats hands it out.
 */
package org.tordelor.torrent.libtorrent

import app.background.MemoryStoragePool
import org.libtorrent4j.TorrentHandle

class MemoryStats(
    /** The pool of the engine session that holds the torrent. */
    val pool: MemoryStoragePool,
    /** The torrent whose counters are asked for. */
    val query: TorrentHandle,
)
