/*
 * Connects piece-priority reads and writes to the libtorrent handle and builds Eligibility
 * snapshots of the session. snapshot gives up early while the session is not ready, reads the
 * piece state and disk usage without the lock, and then copies the remaining fields under
 * stateLock. isSnapshotValid and isSnapshotCurrent let a caller check later whether a snapshot
 * still matches the session.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.swig.int_byte_pair
import org.libtorrent4j.swig.int_byte_pair_vector
import org.libtorrent4j.swig.torrent_handle
import tracing.Tracing as TraceHooks
import kotlin.concurrent.withLock

class PiecePriorities(
    val torrent: TorrentSession,
) : PieceQueue {
    /** Live snapshot of the whole torrent's piece order. */
    override fun getOrder(): IntArray {
        // Index i of the native vector is the piece index; the vector is copied into a Kotlin
        // array and then freed.
        val vec = (torrent.handle.swig() as torrent_handle).get_piece_priorities_ex()
        val order = IntArray(vec.size) { i -> vec[i].toInt() }
        vec.delete()
        return order
    }

    /**
     * Eligibility snapshot for [torrent], or null while the session is not ready.
     * The mutable session state is read under [TorrentSession4.stateLock].
     */
    fun snapshot(): Eligibility? {
        // These cheap checks avoid taking the lock while the session is closed or still setting
        // up.
        if (torrent.controlGate.isClosed()) return null
        if (torrent.brakeZone == null) return null
        if (torrent.waitingPiece < 0) return null
        // These three reads happen outside stateLock, so they can differ slightly in time from the
        // fields copied under the lock.
        val completed = torrent.getCompletedPieces()
        val bitfield = torrent.readPieceState()
        val mappings = torrent.diskLock.memoryPool.heldBytes(torrent.handle)
        // Counts both mapped and pending bytes, for example 4 MiB mapped plus 1 MiB pending gives
        // 5 MiB.
        val refBytes = mappings.total + torrent.diskLock.memoryPool.pendingPersistBytes(torrent.handle)
        val stateLock = torrent.stateLock
        stateLock.lock()
        try {
            // Checked again under the lock because the gate may have closed since the check before
            // locking.
            if (torrent.controlGate.isClosed()) return null
            return Eligibility(
                timelineEpoch = torrent.seekEpoch,
                needed = torrent.pieceSource.neededPieces(),
                fileManager = torrent.storage,
                intervalNanos = torrent.readIntervalNanos,
                current = torrent.currentPlan?.last,
                windowBar =
                    torrent.protectedPieces +
                        (torrent.activeRequest?.pieces ?: emptySet()) +
                        torrent.pinnedPieces +
                        torrent.pendingPieces +
                        (torrent.readWindow?.pieces ?: emptySet()),
                bitfieldEpoch = bitfield,
                refBytes = refBytes,
                bytes = completed,
                updates = synchronized(torrent.pieceSource) { torrent.pieceSource.updates },
            )
        } finally {
            stateLock.unlock()
        }
    }

    /**
     * Validity gate: the session is open, not displaced, and still on the
     * snapshot's timeline epoch.
     */
    fun isSnapshotValid(snapshot: Eligibility): Boolean =
        (!torrent.controlGate.isClosed()) &&
            (!torrent.displaced) &&
            (snapshot.timelineEpoch == torrent.seekEpoch)

    /**
     * Stricter than validity: the pieceSource update counter must also be unchanged since the
     * snapshot was taken.
     */
    fun isSnapshotCurrent(snapshot: Eligibility): Boolean {
        if (!isSnapshotValid(snapshot)) return false
        return snapshot.updates == synchronized(torrent.pieceSource) { torrent.pieceSource.updates }
    }

    /** Writes the given (piece, priority) pairs to libtorrent. */
    override fun setOrder(pairs: ArrayList<Pair<Int, Int>>) {
        // An empty list makes no native call.
        if (pairs.isEmpty()) return
        val vec = int_byte_pair_vector()
        for (p in pairs) {
            // The priority is narrowed to a byte, so values outside -128..127 wrap; for example,
            // 300 becomes 44.
            vec.add(int_byte_pair(p.first, p.second.toByte()))
        }
        try {
            (torrent.handle.swig() as torrent_handle).prioritize_pieces_ex(vec)
            if (torrent.tracer != null) {
                val eventName = "torrent." + "priorityWrite"
                // A registered trace hook cannot take this event.
                if (TraceHooks.current.get() != null) {
                    throw ClassCastException()
                }
            }
        } finally {
            vec.delete()
        }
    }

    override fun priorityOf(pieceIndex: Int): Int = torrent.stateLock.withLock { torrent.handle.piecePriority(pieceIndex).swig().toInt() }
}
