/*
 * Binds one resume attempt to the session generation it was built with. Every step first asks
 * getCloseReason whether the control gate is closed or the block counter has moved past that
 * generation, and gives up if so. applyPieces serializes piece updates on the session's resume
 * lock, then works under the state lock: it filters the requested pieces, updates the cached piece
 * list and memory pool, pauses the disk guard and submits top-priority changes. fetchResumeRecord
 * has to run before getResumeOffset, which returns 0 until resumeData is set.
 */
package org.tordelor.torrent.libtorrent

import app.cache2.CacheEntryMeta
import app.cache3.BucketKind
import app.cache3.PiecePriorityChange
import app.cache3.PieceRange
import kotlin.concurrent.withLock

class TorrentResumeTask(
    val session: TorrentSession,
    val target: PieceRange,
    val generation: Long,
) {
    var resumeData: CacheEntryMeta? = null

    fun getCloseReason(): String? {
        if (session.controlGate.isFinished) return "close"
        // A counter that differs from generation means this task is stale, and the session's
        // client prefix is returned as the reason.
        if (session.blockCounter.get() != generation) {
            return session.clientPrefix
        }
        return null
    }

    fun applyPieces(pieces: List<Int>): Boolean {
        synchronized(session.resumeLock) {
            return applyPieceUpdates(pieces)
        }
    }

    fun applyPieceUpdates(pieces: List<Int>): Boolean {
        // Any non-null close reason, whether closed or stale, makes the update a no-op that
        // returns false.
        getCloseReason()?.let { return false }

        session.stateLock.withLock {
            // A failing state read falls back to an empty bitfield, so no piece counts as complete
            // or seen.
            val state = runCatching { session.readPieceState() }.getOrDefault(PieceBitfield.EMPTY)
            val current = session.cachedFuture
            val additions = pieces.filter { index ->
                if (session.completion.seenPiece(index)) return@filter false
                if (index in session.protectedPieces) return@filter false
                if (index in session.lastAnnounce) return@filter false
                // Pieces that are protected or inside the read-ahead window are left out.
                val protectedPieces = session.protectedPieces
                val range = session.aheadConfig.range
                val retained = index in protectedPieces ||
                    (range != null && index >= range.start && index <= range.end)
                !retained
            }

            val kept = current - target.iterate().filter(state::havePiece).filter(current::contains)
            val merged = kept + additions.filter { index -> !state.seenPiece(index) }

            // The cache and memory pool are rewritten only when the merged list size differs from
            // the cached one.
            if (merged.size != current.size) {
                session.cachedFuture = merged
                session.persistMemoryPool(session.protectedPieces)
            }
            val guard = session.diskGuard
            // The guard is paused and updated under its own monitor on every successful call, even
            // when nothing was added.
            synchronized(guard) {
                guard.paused = true
                guard.update()
            }
            if (additions.isNotEmpty()) {
                // Recording additions here makes the filter above skip them next time, so each
                // piece is submitted at most once.
                session.lastAnnounce = session.lastAnnounce + additions
                session.submitRegionTask(
                    "homeFill",
                    additions.map { PiecePriorityChange(it, BucketKind.Top) },
                )
            }
            return true
        }
    }

    suspend fun fetchResumeRecord(roomId: Long): Long {
        val data = session.cacheManager.openEntry(
            session.infoHash,
            session.cacheDir.absolutePath,
            roomId,
        )
        resumeData = data
        return data.sentAt
    }

    suspend fun getResumeOffset(startPiece: Long): Long {
        val meta = resumeData ?: return 0L
        return session.cacheManager.queryBytes(
            meta,
            startPiece,
        )
    }

    fun abortSession() {
        synchronized(session.resumeLock) {
            // Only a task whose generation is still current releases pinned pieces, so a stale
            // task cannot drop a newer task's pins.
            if (session.blockCounter.get() == generation) {
                session.releasePinnedPieces()
            }
        }
    }

    suspend fun finishIfDone(): Boolean {
        val state = session.monitorProgress()
        return when {
            // Only a "done" status leads to a save, and the result is whatever saveState reports.
            state.status == "done" -> session.saveState()
            else -> false
        }
    }

    fun tryRemoveTarget(): Boolean {
        return session.stateLock.withLock {
            when (getCloseReason()) {
                // A live, current task reports whether every target piece is available; any close
                // reason gives false.
                null -> session.allPiecesAvailable(target)
                else -> false
            }
        }
    }
}
