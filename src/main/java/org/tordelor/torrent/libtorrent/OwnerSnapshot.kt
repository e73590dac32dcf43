/*
 * What TorrentCache.snapshot reports for one slot: the loan coordinator watching the cache, the
 * slot's owner as a session owner, and the generation of the preparation the current loan pairs
 * with that owner (null when the loan belongs to another owner).
 */
package org.tordelor.torrent.libtorrent

import app.torrent2.SessionOwner

internal data class OwnerSnapshot(
    val coordinator: PreparationLoanCoordinator,
    val key: SessionOwner,
    val progress: Long?,
)
