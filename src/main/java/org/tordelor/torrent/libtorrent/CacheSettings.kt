/*
 * The cache settings a stream session is given (TorrentSession.cacheSettings): the owner whose
 * byte capacity the session's reservations are cut from, the stream's current bitrate, the last
 * piece key the download window stops at, the per-piece usage the planner refreshes, and the
 * newest tracked read offset that publishTrackedOffset hands to the listener. requestPieces and
 * resolveRequest resize the reservation through the owner's status.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.flow.MutableStateFlow
import loan.LoanHandle

class CacheSettings(
    val owner: Owner,
    val current: Current,
) {
    /** The stream as it plays now; bitrate in bytes per chunk step of the read-ahead. */
    class Current(val bitrate: Int)

    /** Hears each newer tracked offset with its version; called under the settings lock. */
    fun interface OffsetListener {
        fun a(version: Long, offset: Long?)
    }

    /**
     * The owner of the cache bytes. Each piece count gets one status holding its reservation;
     * capacityBytes of zero or less means no cap.
     */
    class Owner(val coordinator: Any, val capacityBytes: Long) {
        private val statuses = LinkedHashMap<Int, Status>()

        fun getStatus(pieceCount: Int): Status? = synchronized(this) {
            if (pieceCount <= 0) null else statuses.getOrPut(pieceCount) { Status(this, coordinator) }
        }

        /** Bytes still free under the cap, or null without a cap. */
        fun earliestDeadline(): Long? = synchronized(this) {
            if (capacityBytes <= 0L) null else maxOf(0L, capacityBytes - reservedBytes(null))
        }

        internal fun reservedBytes(except: Status?): Long =
            statuses.values.filter { it !== except }.sumOf { it.reservedBytes ?: 0L }

        /** The reservation of the file being streamed; RequestCoroutine moves its offset. */
        @Volatile var reservation: Reservation? = null

        /**
         * The bytes the statuses may reserve together: the cap, raised to the reservation's
         * offset when that lies further; zero or less means no cap.
         */
        @Volatile var ceiling: Long = capacityBytes

        /** Bytes held by all statuses of this owner. */
        fun totalHeld(): Long = synchronized(this) { reservedBytes(null) }

        /** Recomputes [ceiling] after the reservation's offset grew. */
        fun refreshCeiling() {
            synchronized(this) {
                val offset = reservation?.offset ?: 0L
                ceiling = if (capacityBytes <= 0L) capacityBytes else maxOf(capacityBytes, offset)
            }
        }

        /**
         * Recomputes [ceiling] after the reservation's offset fell, and drops the newest statuses'
         * reservations until what is held fits under it again.
         */
        fun shrinkIfNeeded() {
            synchronized(this) {
                refreshCeiling()
                if (ceiling <= 0L) return
                for (status in statuses.values.reversed()) {
                    if (reservedBytes(null) <= ceiling) break
                    status.reservedBytes = null
                }
            }
        }
    }

    /** The reservation of one file: [length] bytes held, [offset] how far it may reach. */
    class Reservation(val index: Int, val length: Long) {
        @Volatile var offset: Long = length
        @Volatile var finished: Boolean = false
    }

    /** One reservation of the owner; null reservedBytes until the first resize. */
    class Status(val owner: Owner, val coordinator: Any) {
        @Volatile var reservedBytes: Long? = null

        /** Sets the reservation to [bytes]; null when that would pass the owner's cap. */
        fun resize(bytes: Long): LoanHandle? {
            if (bytes < 0L) return null
            synchronized(owner) {
                val cap = owner.ceiling
                if (cap > 0L && owner.reservedBytes(this) + bytes > cap) return null
                reservedBytes = bytes
            }
            return LoanHandle(LoanGrant(null))
        }
    }

    /** Per-piece use counts of the stream, kept for the file's pieces only. */
    class Usage {
        val counts = HashMap<Int, Int>()
        @Volatile var refreshedAt: Long = 0L
        @Volatile var pieceCount: Int = 0

        fun retain(pieceCount: Int) {
            synchronized(counts) { counts.keys.removeAll { it < 0 || it >= pieceCount } }
        }

        fun refresh(pieceCount: Int) {
            this.pieceCount = pieceCount
            refreshedAt = System.currentTimeMillis()
        }
    }

    val lastKey = MutableStateFlow<Int?>(null)
    val usage = Usage()
    var version: Long = 0L
    var offset: Long? = null
    var listener: OffsetListener? = null
}
