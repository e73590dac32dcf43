/*
 * A change prepared under a cache lock and carried out after it is released: the loan coordinator
 * to ask, the owner the change is for, the generation (or marker) the preparer saw, the object the
 * change applies to (a budget handle, a cache slot) and the change itself. The preparer checks
 * generation and handle again under its lock before committing.
 */
package app.cache.settings

import app.torrent2.SessionOwner
import org.tordelor.torrent.libtorrent.PieceChange
import org.tordelor.torrent.libtorrent.PreparationLoanCoordinator

class PendingSwitch internal constructor(
    internal val coordinator: PreparationLoanCoordinator,
    val owner: SessionOwner,
    val generation: Long,
    val handle: Any,
    val change: PieceChange,
)
