/*
 * What a TorrentSession's last priority plan was made for: the request generation, the purpose and
 * the piece span. isPlanCurrent compares it with the session to tell whether it still holds.
 */
package org.tordelor.torrent.libtorrent

import budget.PieceSpan
import session.SessionPurpose

data class PrioritySnapshot(
    val generation: Long,
    val purpose: SessionPurpose,
    val span: PieceSpan,
    val stale: Boolean,
)
