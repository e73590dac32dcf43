/*
 * The prefetch plans a session keeps for the open path, one per info hash: the pieces of a range
 * that were requested on a handle before the torrent was opened. OpenTorrentCoroutine takes the
 * plan of the hash it opens (a taken plan is gone, valid or not); put keeps the first plan stored
 * under a hash and drops later ones, as the handoff map of PositionOffsetInput does.
 */
package org.tordelor.torrent.libtorrent

class PrefetchPlans {
    private val byHash = HashMap<String, PieceRangePlan>()

    /** Removes and returns the plan stored under [hash]; null when there is none. */
    fun take(hash: String): PieceRangePlan? = synchronized(byHash) { byHash.remove(hash) }

    /** Stores [plan] under [hash] unless a plan is already there. */
    fun put(hash: String, plan: PieceRangePlan) {
        synchronized(byHash) { byHash.putIfAbsent(hash, plan) }
    }
}
