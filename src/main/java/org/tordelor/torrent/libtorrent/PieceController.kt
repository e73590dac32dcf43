/*
 * Wraps the session's libtorrent torrent_handle to query pieces, set piece priorities and track
 * cache resume state. Invoking the controller with an offset opens a cache entry and stores it in
 * resumeState. cachedBytes reads that entry, so it returns zero until invoke has run.
 */
package org.tordelor.torrent.libtorrent

import app.cache2.CacheEntryMeta
import app.guard.ReferenceGuard
import org.libtorrent4j.swig.int_byte_pair
import org.libtorrent4j.swig.int_byte_pair_vector
import org.libtorrent4j.swig.torrent_handle

/** Piece state, priorities and cache resume plumbing. */
class PieceController(val context: TorrentSession) {
    var resumeState: CacheEntryMeta? = null

    suspend fun cachedBytes(offset: Long): Long {
        val state = this.resumeState
        if (state == null) return 0L
        return context.cacheManager.queryBytes(state, offset)
    }

    fun hasPiece(i: Int): Boolean {
        return (context.handle.swig() as torrent_handle).have_piece(i)
    }

    /**
     * Opens the cache entry keyed by the session's info hash and cache directory path at the given
     * offset. It keeps the entry for later queries and returns its sentAt value.
     */
    suspend operator fun invoke(offset: Long): Long {
        val session = this.context
        val infoHash = session.infoHash
        val path = session.cacheDir.absolutePath
        val entry = session.cacheManager.openEntry(infoHash, path, offset)
        this.resumeState = entry
        return entry.sentAt
    }

    suspend fun completeIfDone(): Boolean {
        val progress = this.context.monitorProgress()

        // Any status other than "done" leaves the state unsaved and reports false.
        if (progress.status != "done") {
            return false
        }
        return this.context.saveState()
    }

    fun prioritizePieces(priorities: IntArray) {
        val vec = int_byte_pair_vector()
        // Each array index is used as the piece number, and its priority is narrowed to a byte, so
        // [0, 7] becomes the pairs (0,0) and (1,7).
        priorities.forEachIndexed { index, priority -> run {
            val ranges = int_byte_pair(index, priority.toByte())
            vec.add(ranges)
        } }
        val session = this.context

        (session.handle.swig() as torrent_handle).prioritize_pieces_ex(vec)
        if (session.blockListener != null) {
            val spanName = "torrent." + "priorityWrite"
            if (ReferenceGuard.handler.get() != null) {
                vec.delete()
                throw ClassCastException()
            }
        }
        // The native vector is freed explicitly after libtorrent has been given it.
        vec.delete()
    }

}
