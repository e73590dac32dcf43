/*
 * Where the pieces of a PieceRangePlan stand: still being fetched, or all present.
 */
package org.tordelor.torrent.libtorrent

enum class RangeStatus {
    Pending,
    Complete,
}
