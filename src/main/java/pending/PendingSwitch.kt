/*
 * A budget change prepared under a cache lock and lent through the preparation loan coordinator
 * outside it. TorrentCache.prepareUpdate builds one for a slot's wanted bytes (the entry and the
 * marker 0), RequestTracker.prepareSwitch for a new budget (its BudgetedHandle and the tracker's
 * generation). After acquire, the preparer checks under its lock that nothing changed meanwhile
 * and releases the loan with the answer.
 */
package pending

import app.torrent2.SessionOwner
import org.tordelor.torrent.libtorrent.PieceChange
import org.tordelor.torrent.libtorrent.PreparationLoanCoordinator

internal class PendingSwitch(
    val coordinator: PreparationLoanCoordinator,
    val owner: SessionOwner,
    val generation: Long,
    val handle: Any,
    val change: PieceChange,
) {
    /** TorrentCache's names for the same parts: the coordinator lends from the pool. */
    val pool: PreparationLoanCoordinator get() = coordinator
    val marker: Long get() = generation
    val entry: Any get() = handle
}
