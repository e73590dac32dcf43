/*
 * One torrent file's slot in TorrentCache: the torrent behind it, the bytes it wants the pool to
 * keep for it and the read owner it was reserved under, plus what the cache learns later (its
 * reader, its handler, the bytes done, the debt carried over from a finished preparation
 * reservation) and the allocation a CacheBudget last published for it.
 */
package org.tordelor.torrent.libtorrent

import stream.StreamHandler
import stream.StreamReader
import transfer.TransferHandle

class CacheSlot(
    val handle: TransferHandle,
    var bytesWanted: Long,
    val info: ReadOwner,
) {
    /** The generation of the slot's owner; the loan coordinator knows the slot by it. */
    val deadline: Long get() = info.generation

    /** The slot's reader, once openReader made one. */
    var fileInfo: StreamReader? = null

    var handler: StreamHandler? = null

    /** Bytes of the file done; getEstimateCost counts the slot at no less than this. */
    var bytesDone: Long = 0L

    /** Debt taken over from the finished preparation reservation this slot replaced. */
    var lastSeen: Long = 0L

    /** The slot's budget as RequestTracker sets it: the bytes it wants the pool to keep. */
    var limit: Long
        get() = bytesWanted
        set(value) { bytesWanted = value }

    /** Bytes the slot's stream has asked its reader for so far. */
    var requestedBytes: Long = 0L

    /** The file offset the slot's stream starts at. */
    var startOffset: Long = 0L

    /** The reader allocation a CacheBudget last published for this slot. */
    var lastPosition: Long = 0L

    /** A piece belongs to the slot when its file has it or its reader holds it. */
    fun owns(piece: Int): Boolean = handle.info.havePiece(piece) || fileInfo?.contains(piece) == true
}
