/*
 * Ties a piece range to its task and optional state; every instance creates its own fresh ca.p_2
 * as completion.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PieceRange
import session.SessionState

internal class RangeSession(
    val owner: TorrentTaskState,
    val range: PieceRange,
    val state: SessionState?,
) {
    val completion: kotlinx.coroutines.CompletableDeferred<*> = kotlinx.coroutines.CompletableDeferred<Unit>()
}
