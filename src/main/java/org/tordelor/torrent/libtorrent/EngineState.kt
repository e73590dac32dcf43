/*
 * Immutable engine flags; the defaults mean added with metadata, every other flag false and no
 * cache limit, and no pending handoff; not paused and without a speed limit until SessionAccessor
 * sets them.
 */
package org.tordelor.torrent.libtorrent

import app.torrent2.CacheLimitState

data class EngineState(val added: Boolean = true, val hasMetadata: Boolean = true, val prefetched: Boolean = false, val removed: Boolean = false, val cacheExhausted: Boolean = false, val aheadWindowShort: Boolean = false, val cacheLimit: CacheLimitState? = null, val cacheLimitNotHeld: Boolean = false, val handoff: Handoff? = null, val paused: Boolean = false, val speedLimit: PieceFilter? = null) {
    /** A pending player handoff and what it targets (a ByteRangeTarget for a byte range). */
    data class Handoff(val target: Any?)
}
