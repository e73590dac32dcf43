/*
 * Plans the room TorrentSession.makeRoom reserves in the torrent cache store: the bytes to reserve
 * under the cache limit, and how many bytes must be evicted first when the cache is over it. The
 * session waits for those evictions (awaitEvictions) by re-measuring the store and settling here.
 */
package org.tordelor.torrent.libtorrent

class RoomPlanner {
    private var lastRequest: RoomRequest? = null
    private var pending = 0L

    // For example, a limit of 1000 with 700 used and 500 to reserve leaves 200 to evict first.
    @Synchronized
    fun allocate(request: RoomRequest): RoomPlan {
        val limit = request.limit
        val reserve = maxOf(0L, request.reserveBytes)
        val over = if (limit == null) 0L else maxOf(0L, request.usedBytes + reserve - limit)
        lastRequest = request
        pending = over
        return RoomPlan(reserve, limit, over > 0L)
    }

    // Bytes still to be evicted for the last plan.
    @Synchronized
    fun pendingBytes(): Long = pending

    // Records the bytes used now; returns what is still to be evicted.
    @Synchronized
    fun settle(usedBytes: Long): Long {
        val request = lastRequest ?: return 0L
        val limit = request.limit
        pending = if (limit == null) 0L else maxOf(0L, usedBytes + maxOf(0L, request.reserveBytes) - limit)
        return pending
    }
}
