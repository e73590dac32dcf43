/*
 * The cache budget of a stream session: the bytes the cache may hold for it (total) and the pieces
 * of its planned window. TorrentSession.seekTo updates it with the pieces held and the free room
 * of the memory pool; reconcileCache asks it for a limit and for the bytes to free. Not the
 * stream readers' ledger, app.cache3.CacheBudget.
 */
package org.tordelor.torrent.libtorrent

class SessionCacheBudget(val total: Long, val pieces: Set<Int>) {
    // Limit left after the reserve and the bytes kept ahead, and the bytes over it.
    class Allocation(val limit: Long, val excess: Long)

    // Bytes the cache holds now: the total less the room still available.
    @Volatile var used: Long = 0L
        private set

    // Bytes in use that are not held pieces of this budget.
    @Volatile var foreignBytes: Long = 0L
        private set

    // Bytes still to download for the window's missing pieces.
    @Volatile var demandBytes: Long = 0L
        private set

    fun update(have: HaveSet, demandBytes: Long, availableBytes: Long, pieceLength: Long) {
        val heldBytes = pieces.count { have.contains(it) } * pieceLength
        val inUse = maxOf(0L, total - availableBytes)
        used = inUse
        foreignBytes = maxOf(0L, inUse - heldBytes)
        this.demandBytes = maxOf(0L, demandBytes)
    }

    // For example, total 1000, reserve 100 and ahead 300 give a limit of 600; with 500 used and a
    // demand of 200, 100 bytes are over it.
    fun allocate(reserveBytes: Long, aheadBytes: Long): Allocation {
        val limit = maxOf(0L, total - reserveBytes - aheadBytes)
        return Allocation(limit, maxOf(0L, used + demandBytes - limit))
    }
}
