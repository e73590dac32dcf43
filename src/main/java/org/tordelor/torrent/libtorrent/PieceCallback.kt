/*
 * Adapts a TorrentSession to an untyped two-argument function, with kind fixed at construction
 * choosing the behaviour of every call.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PiecePriorityChange

/**
 * Two-argument callbacks over a [TorrentSession]. Kind 0 takes (piece, priority) and applies the
 * priority change; any other kind takes (offset, length) and returns the bytes read, or an empty
 * array when nothing could be read.
 */
internal class PieceCallback(val owner: TorrentSession, val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        0 -> {
            // The casts are unchecked: a wrong argument type throws ClassCastException, and null
            // throws NullPointerException.
            val piece = p1 as Int
            val priority = p2 as Int
            val changes = listOf(PiecePriorityChange(piece, TorrentSession.priorityForLevel(priority)))
            // Applied as a one-element change list under the name "pieceForgetter".
            owner.applyPriorities("pieceForgetter", changes)
            Unit
        }
        else -> {
            val offset = p1 as Long
            val length = p2 as Int
            val buffer = ByteArray(length)
            val read = owner.pieceReader.read(offset, buffer, length, Long.MIN_VALUE, -1, null) { false }
            // The buffer is trimmed to the bytes actually read: a length of 16384 with 1000 bytes
            // read returns 1000 bytes.
            if (read <= 0) ByteArray(0) else buffer.copyOf(read)
        }
    }
}
