/*
 * Writes the pack ledger; TorrentSession takes one in its constructor when a ledger exists.
 */
package org.tordelor.torrent.libtorrent

class LedgerWriter
