/*
 * The memory pool's counters for one stream session, as SessionAccessor.engineStats reads them in
 * one pass: the bytes the pool holds for the handle (pinned plus total), the pieces still pending,
 * the pool's retired bytes and spilled pieces, the handle's failed persists, the blocks missing
 * their hash, and how long the pass took in microseconds.
 */
package org.tordelor.torrent.libtorrent

data class EngineStats(
    val heldBytes: Long,
    val pendingPieces: Int,
    val retiredBytes: Long,
    val spilledPieces: Long,
    val persistFailures: Int,
    val missingBlocks: Long,
    val micros: Long,
)
