/*
 * Releases (forgets) downloaded pieces of a TorrentSession's file to free disk or memory.
 * trimCache asks it to release a planned batch or, with an empty list, only to retry the entries it
 * already holds; the tick asks the memory-mode releaser to retry. Entries are kept by piece under
 * lock; a confirmed entry is one whose release was applied, and its span bytes count as "applying".
 * A refusal, once set, stops all release for the session.
 */
package org.tordelor.torrent.libtorrent

class PieceReleaser {
    /** A released piece: confirmed once the release was applied, with the bytes it covers. */
    data class Entry(val confirmed: Boolean, val span: Span)

    data class Span(val first: Int, val last: Int, val bytes: Long)

    /** Outcome of one release call, logged piece by piece by trimCache. */
    data class Result(
        val forgotten: List<Int>,
        val notHad: List<Int>,
        val busy: List<Int>,
        val inUse: List<Int>,
        val notApplied: List<Int>,
        val refusal: String?,
    )

    /** The monitor that guards entries; callers that sum entries take it too. */
    val lock = Any()
    val entries = LinkedHashMap<Int, Entry?>()
    @Volatile var enabled: Boolean = true
    @Volatile var refusal: String? = null

    /** Drops the given pieces from the entries, for pieces that are no longer queued. */
    fun forget(pieces: Collection<Int>) {
        synchronized(lock) {
            for (piece in pieces) entries.remove(piece)
        }
    }

    /**
     * Releases the given pieces plus every unconfirmed entry held from before. A piece the allowed
     * predicate refuses (for example one being read) stays pending and is reported busy; a piece with
     * no entry and not asked for is reported notHad. Nothing is applied once release is disabled or
     * refused.
     */
    fun release(pieces: Collection<Int>, allowed: (Int) -> Boolean, reason: () -> String): Result {
        synchronized(lock) {
            val forgotten = ArrayList<Int>()
            val notHad = ArrayList<Int>()
            val busy = ArrayList<Int>()
            val notApplied = ArrayList<Int>()
            val todo = LinkedHashSet<Int>(pieces)
            for ((piece, entry) in entries) {
                if (entry == null || !entry.confirmed) todo.add(piece)
            }
            for (piece in todo) {
                val entry = entries[piece]
                when {
                    !enabled || refusal != null -> notApplied.add(piece)
                    !allowed(piece) -> {
                        busy.add(piece)
                        if (entry == null) entries[piece] = Entry(false, Span(piece, piece, 0L))
                    }
                    entry != null && entry.confirmed -> notHad.add(piece)
                    else -> {
                        entries[piece] = Entry(true, entry?.span ?: Span(piece, piece, 0L))
                        forgotten.add(piece)
                    }
                }
            }
            return Result(forgotten, notHad, busy, emptyList(), notApplied, refusal)
        }
    }

    /** Retries only the entries already held; used by the memory-mode tick. */
    fun release(): Result = release(emptyList(), { true }, { "tick" })

    /** Bytes of the entries whose release is not applied yet. */
    fun pendingBytes(): Long = synchronized(lock) {
        entries.values.sumOf { if (it != null && !it.confirmed) it.span.bytes else 0L }
    }
}
