/*
 * The storage-read slots of a stream session's read cache: slotCount slots of slotBytes each,
 * laid end to end, each lent to one file at a time (entries, by file index, with the version of
 * the bytes it holds). PieceTask's reserve branch finds the slot a read of a file up to a byte end
 * fits in and reserves it. While a reader is attached, a slot that already holds a versioned entry
 * for the file is first announced to the reader (begin), and reserved only if the generation and
 * the entry are unchanged afterwards (finish reports whether it was). Callers hold the store's
 * monitor around every call; any change of the slot table raises generation.
 */
package cache

import org.tordelor.torrent.libtorrent.PieceChange
import org.tordelor.torrent.libtorrent.Reservation
import storage.ReadKey

class ReadSlotStore(
    val slotBytes: Long,
    val slotCount: Int,
) {
    /** The file a slot is lent to holds bytes of this [version]; null while none are written. */
    class Entry(val slot: Int, var version: Long?)

    /** Takes part in a read of a slot that is already in use: begin may hand back a handle to finish. */
    interface Reader {
        fun begin(key: ReadKey, change: PieceChange): Any?

        fun finish(handle: Any, confirmed: Boolean)
    }

    @Volatile var reader: Reader? = null
    val entries = HashMap<Int, Entry>()
    var generation: Long = 0L
    private val reservedBytes = LongArray(slotCount)

    /** Where [slot] starts in the backing area. */
    fun slotOffset(slot: Int): Long = slot.toLong() * slotBytes

    /**
     * The slot for a read of [fileIndex] up to [end]: the file's own slot when it has one, else
     * the first slot lent to no file, which is then lent to it. Null when [end] does not fit in a
     * slot or every slot is lent to another file.
     */
    fun findSlot(fileIndex: Int, end: Long): Int? {
        if (end > slotBytes) return null
        entries[fileIndex]?.let { return it.slot }
        val used = entries.values.mapTo(HashSet()) { it.slot }
        val free = (0 until slotCount).firstOrNull { it !in used } ?: return null
        entries[fileIndex] = Entry(free, null)
        generation++
        return free
    }

    /** Sets [slot]'s reservation to [end] bytes; resizing it hands back a token to settle. */
    fun reserve(slot: Int, end: Long): Reservation {
        reservedBytes[slot] = end
        return SlotReservation(slot)
    }

    private inner class SlotReservation(val slot: Int) : Reservation {
        override val reservedBytes: Long
            get() = synchronized(this@ReadSlotStore) { this@ReadSlotStore.reservedBytes[slot] }

        // A change not committed puts the size back to what it was before the resize.
        override val releaser = Reservation.Releaser { token, committed ->
            if (!committed) synchronized(this@ReadSlotStore) { this@ReadSlotStore.reservedBytes[slot] = token as Long }
        }

        override fun resize(bytes: Long): Any? = synchronized(this@ReadSlotStore) {
            val before = this@ReadSlotStore.reservedBytes[slot]
            if (before == bytes) return@synchronized null
            this@ReadSlotStore.reservedBytes[slot] = bytes
            before
        }
    }
}
