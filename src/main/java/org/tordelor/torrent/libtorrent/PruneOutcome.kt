/*
 * Holds a prune result: forgotten items, kept items and an optional stoppedBy value.
 */
package org.tordelor.torrent.libtorrent

data class PruneOutcome(
    val forgotten: List<Any?>,
    val kept: List<Any?>,
    val stoppedBy: Int?,
) {
    override fun toString(): String =
        "Outcome(forgotten=$forgotten, kept=$kept, stoppedBy=$stoppedBy)"
}
