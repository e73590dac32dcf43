/*
 * The store of piece packs; TorrentSession reads its ledger (the pack watch records by file and
 * the leftover pieces) and logs it once on open.
 */
package org.tordelor.torrent.libtorrent

import cache.PackLedgerState

class PackStore(val ledger: PackLedgerState)
