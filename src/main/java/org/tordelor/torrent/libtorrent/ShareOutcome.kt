/*
 * What BudgetAdjuster.adjustShare did with a proposed share: Unchanged (same share, no forced
 * claim), Refused (below the torrent's minimum, or the shrink missed its deadline), Grown, Kept
 * (the grow was not applied but the hold still fits the old share), Shrunk, or Abandoned (a step
 * of the claim failed).
 */
package org.tordelor.torrent.libtorrent

enum class ShareOutcome {
    Unchanged,
    Refused,
    Grown,
    Kept,
    Shrunk,
    Abandoned,
}
