/*
 * The memory store of the engine; TorrentSession reserves piece ranges through its reservations.
 */
package org.tordelor.torrent.libtorrent

class MemoryStore(val reservations: Any?)
