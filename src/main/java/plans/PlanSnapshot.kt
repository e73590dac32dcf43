/*
 * A counted piece window (SessionAccessor.windowSnapshot): its phase, its counts (null once it is
 * withdrawn), the coverage built under the session's state lock, and the piece states the counts
 * came from. SessionAccessor.plan takes states and coverage from it so the plan matches what was
 * counted.
 */
package plans

import org.tordelor.torrent.libtorrent.PieceStateMap
import org.tordelor.torrent.libtorrent.WindowCounts
import org.tordelor.torrent.libtorrent.WindowPhase

class PlanSnapshot(
    val phase: WindowPhase,
    val counts: WindowCounts?,
    /** As the session's buildCoverage returns it. */
    val coverage: Any?,
    val states: PieceStateMap,
)
