/*
 * The stream session as BudgetAdjuster sees it: onLoadingStarted wraps the session in one when it
 * arms the deadline slot, so the adjuster reaches the session's torrent and pieces through this
 * reference and not through the whole session class. The pieces of the hold are the ones the
 * engine's memory pool keeps for the session's handle, and the retired bytes the pool's own count.
 */
package org.tordelor.torrent.libtorrent

import access.HandleState
import access.PieceInventory
import access.RetiredMeasure
import access.SessionAccess
import app.background.InMemoryPieces
import kotlinx.coroutines.launch

class SessionRef(val session: TorrentSession) : SessionAccess {
    override val torrent: TorrentSession get() = session

    override val owner: TorrentSession get() = session

    @Volatile override var cachedState: HandleState? = null

    // A closed session takes no more steps: the adjuster reads the null as Abandoned.
    override suspend fun <T> withTorrent(block: () -> T): T? = if (session.closed) null else block()

    override fun post(block: () -> Unit) {
        session.scope.launch { block() }
    }

    // The pool is read afresh on each call; a pool that is closed or a handle that is gone reads
    // as unknown.
    override fun inventory(): PieceInventory? =
        runCatching { PoolInventory(session.diskLock.memoryPool.inMemory(session.handle), session) }.getOrNull()

    override fun measureRetired(): RetiredMeasure {
        val bytes = runCatching { session.diskLock.memoryPool.retiredBytes() }.getOrNull()
        return if (bytes == null) RetiredMeasure(0L, "retired=unknown") else RetiredMeasure(bytes, null)
    }

    override fun allPiecesWanted(pieces: Set<Int>): Boolean = pieces.all(session::isPieceWanted)

    /** The pieces resident in the pool; the partial ones are those libtorrent still downloads. */
    private class PoolInventory(private val held: InMemoryPieces, private val session: TorrentSession) : PieceInventory {
        private val resident: List<Int> by lazy {
            val bits = held.status.bitfield2
            (0 until bits.size()).filter { bits.get_bit(it) }
        }

        override fun pieces(): List<Int> = resident

        override fun partialCount(): Int =
            runCatching { session.handle.downloadQueue.count { it.pieceIndex() in resident } }.getOrDefault(0)
    }
}
