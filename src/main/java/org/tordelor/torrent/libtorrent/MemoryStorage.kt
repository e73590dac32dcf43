/*
 * The memory storage of a session, when it has one.
 * TorrentSession, the per-torrent stream session, uses it: its cache is the one of the memory pool
 * that holds the session's pieces (the TorrentCache), where the session drops its owner's leases
 * and slot when it drops its pool.
 */
package org.tordelor.torrent.libtorrent

class MemoryStorage(val cache: Cache) {
    /** The memory pool's cache, as a session leaves it. */
    interface Cache {
        /** Drops every lease [owner] holds. */
        fun dropOwner(owner: Int)

        /** Forgets [owner]'s slot. */
        fun unregisterOwner(owner: Int)
    }
}
