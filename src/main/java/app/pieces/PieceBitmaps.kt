/*
 * What MemoryStoragePool.snapshot reads back from libtorrent's in-memory piece pool for one
 * torrent: the five bitfields the native memoryPoolSnapshot call fills, and its seven long
 * counters (retired bytes and the like). It only holds them for the caller to read.
 */
package app.pieces

import org.libtorrent4j.swig.bitfield

class PieceBitmaps(
    val bitmaps: Array<bitfield>,
    val retired: LongArray,
)
