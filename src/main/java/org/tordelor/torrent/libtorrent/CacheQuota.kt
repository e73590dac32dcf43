/*
 * A quota request a CacheBudget routes through the preparation loan coordinator: the memory
 * cache it is for, the session owner the quota is charged to, and the coordinator that grants
 * and releases the change (BudgetEnvironment.pendingRequest gives it while one is pending).
 */
package org.tordelor.torrent.libtorrent

import app.torrent2.SessionOwner

internal class CacheQuota(
    val entryCache: TorrentCache,
    val owner: SessionOwner,
    val limiter: PreparationLoanCoordinator,
)
