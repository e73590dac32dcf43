/*
 * Why PreparationLoanCoordinator ends an owner's loans: the owner's cache slot was released
 * (TorrentCache.release tells it through onOwnerClosed).
 */
package org.tordelor.torrent.libtorrent

enum class LoanEndReason {
    OwnerClosed,
}
