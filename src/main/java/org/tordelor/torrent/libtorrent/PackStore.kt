/*
 * The store of piece packs; TorrentSession reads its ledger (one record per file of a pack, and
 * the leftover pieces).
 */
package org.tordelor.torrent.libtorrent

class PackStore(val ledger: cache.PackLedgerState)
